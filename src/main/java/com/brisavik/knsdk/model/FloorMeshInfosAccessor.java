/*
 * Accessor contract for a named, versioned and indexed record that owns a RealmList of
 * FloorMeshInfo entries, with a getter and setter for each field.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.layer.FloorMeshInfo;

import io.realm.RealmList;

public interface FloorMeshInfosAccessor {
    int getVersion();

    int getIndex();

    RealmList<FloorMeshInfo> getFloorMeshInfos();

    void setFloorMeshInfos(RealmList<FloorMeshInfo> floorMeshInfos);

    void setIndex(int index);

    void setName(String name);

    void setVersion(int version);

    String getName();
}
