package com.brisavik.knsdk.model;

import com.brisavik.knsdk.lte.realm.LteBlobSet;
import com.brisavik.knsdk.text.BuildingRef;
import com.brisavik.knsdk.text.PolygonRef;
import com.brisavik.knsdk.text.ScalarBlob;

import io.realm.RealmList;

/**
 * Record with an id, an index, payload bytes and four lists: LteBlobSet, ScalarBlob, PolygonRef
 * and BuildingRef. Size has only a setter here, and count only a getter.
 */
public interface CellSetRecord {
    int getId();

    void setId(int i);

    void setBlobSets(RealmList<LteBlobSet> realmList);

    void setPayload(byte[] bArr);

    void setSize(int i);

    void setScalars(RealmList<ScalarBlob> realmList);

    byte[] realmGet$payload();

    int getIndex();

    void setIndex(int i);

    void setBuildings(RealmList<BuildingRef> realmList);

    int getCount();

    void setPolygons(RealmList<PolygonRef> realmList);

    RealmList<LteBlobSet> realmGet$blobSets();

    RealmList<ScalarBlob> realmGet$scalars();

    RealmList<PolygonRef> realmGet$polygons();

    RealmList<BuildingRef> realmGet$buildings();
}
