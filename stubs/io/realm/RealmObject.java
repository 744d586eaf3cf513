package io.realm;

/**
 * Stand-in for Realm's RealmObject: the base of the model classes stored by the in-memory Realm.
 */
public abstract class RealmObject {

    /**
     * Removes this object from the store; call it inside a transaction.
     */
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().delete(this);
    }
}
