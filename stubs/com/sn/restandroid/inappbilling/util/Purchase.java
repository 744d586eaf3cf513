// Stand-in for the Play in-app billing helper's purchase: only a test's recorded one exists.
package com.sn.restandroid.inappbilling.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
