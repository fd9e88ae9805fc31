package com.brisavik.knsdk.model;

import com.brisavik.knsdk.lte.realm.LteIndexRecord;

import io.realm.RealmList;

/**
 * An id and an index with a list of LteIndexRecord. Count has only a setter here.
 */
public interface CellIndexedRecord {
    int getId();

    void setId(int i);

    void setEntries(RealmList<LteIndexRecord> realmList);

    RealmList<LteIndexRecord> realmGet$entries();

    void realmSet$count(int i);

    int getIndex();
}
