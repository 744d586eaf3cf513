package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's RealmList: the list of linked objects a model holds.
 */
public class RealmList<E> extends ArrayList<E> {
}
