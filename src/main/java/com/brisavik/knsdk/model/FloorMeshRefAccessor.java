/*
 * Accessor contract that pairs an integer index with a single FloorMesh reference.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.layer.FloorMesh;

public interface FloorMeshRefAccessor {
    int getIndex();

    FloorMesh getFloorMesh();

    void setFloorMesh(FloorMesh floorMesh);

    void setIndex(int index);
}
