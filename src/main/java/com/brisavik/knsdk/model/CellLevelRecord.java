package com.brisavik.knsdk.model;

import com.brisavik.knsdk.text.AttributeData;

import io.realm.RealmList;

/**
 * A level number with an active flag and a list of AttributeData.
 */
public interface CellLevelRecord {
    int getLevel();

    void setLevel(int i);

    void setAttributes(RealmList<AttributeData> realmList);

    void setActive(boolean z);

    RealmList<AttributeData> realmGet$attributes();

    boolean realmGet$active();
}
