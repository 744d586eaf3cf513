package io.realm;

/**
 * Stand-in for Realm's Sort: the order findAllSorted gives.
 */
public enum Sort {
    ASCENDING, DESCENDING
}
