// Stand-in for the Play in-app billing helper's inventory: holds only purchases a test recorded.
package com.sn.restandroid.inappbilling.util;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
