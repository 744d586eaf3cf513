/*
 * Records equalTo conditions as field and value pairs and matches them by reflection against the
 * stored objects of one table.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm's RealmQuery: field conditions over one table of the in-memory Realm.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    /**
     * Returns a snapshot list, unlike Realm's live results, which update as the store changes.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fields.size(); i++) {
                matches &= Objects.equals(Realm.valueOf(row, fields.get(i)), values.get(i));
            }
            if (matches) {
                found.add(row);
            }
        }
        return new RealmResults<>(realm, found);
    }

    /**
     * @return the first object found, or null
     */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * @return the largest value of the numeric field among the objects found, or null when none
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E row : findAll()) {
            Number value = (Number) Realm.valueOf(row, fieldName);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(final String fieldName, Sort sortOrder) {
        RealmResults<E> found = findAll();
        Comparator<E> byField = Comparator.comparing(row -> (Comparable) Realm.valueOf(row, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        Collections.sort(found, sortOrder == Sort.ASCENDING ? byField : byField.reversed());
        return found;
    }
}
