/*
 * Declares access to a Long key, a Realm list of name strings, a Float weight and raw bytes; only
 * the key has a plain getter, and the others are read through realmGet$ methods.
 */
package com.brisavik.knsdk.model;

import io.realm.RealmList;

public interface AttributeDataAccessor {
    Long getKey();

    void setNames(RealmList<String> names);

    void setWeight(Float weight);

    void setKey(Long key);

    void setRawData(byte[] rawData);

    RealmList<String> realmGet$names();

    byte[] realmGet$rawData();

    Float realmGet$weight();
}
