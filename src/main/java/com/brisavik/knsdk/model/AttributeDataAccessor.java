package com.brisavik.knsdk.model;

import io.realm.RealmList;

/**
 * Key and weight are boxed types, so they can hold null.
 */
public interface AttributeDataAccessor {
    Long getKey();

    void setNames(RealmList<String> realmList);

    void setWeight(Float f);

    void setKey(Long l);

    void setRawData(byte[] bArr);

    RealmList<String> realmGet$names();

    byte[] realmGet$rawData();

    Float realmGet$weight();
}
