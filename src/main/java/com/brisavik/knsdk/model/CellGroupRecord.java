package com.brisavik.knsdk.model;

import com.brisavik.knsdk.lte.realm.LteBlobRecord;
import com.brisavik.knsdk.text.ScalarBlob;

import io.realm.RealmList;

/**
 * Record with an id, payload bytes and lists of LteBlobRecord and ScalarBlob. Count has only a
 * setter here, and size only a getter.
 */
public interface CellGroupRecord {
    int getId();

    void setId(int i);

    void setRecords(RealmList<LteBlobRecord> realmList);

    void setPayload(byte[] bArr);

    void realmSet$count(int i);

    void realmSet$scalars(RealmList<ScalarBlob> realmList);

    byte[] realmGet$payload();

    int getSize();

    RealmList<LteBlobRecord> realmGet$records();

    RealmList<ScalarBlob> realmGet$scalars();
}
