package com.brisavik.knsdk.model;

import com.brisavik.knsdk.text.AttributeData;

import io.realm.RealmList;

/**
 * An int index paired with a list of AttributeData entries.
 */
public interface CellIndexRecord {
    int getIndex();

    void setIndex(int i);

    void setAttributes(RealmList<AttributeData> realmList);

    RealmList<AttributeData> realmGet$attributes();
}
