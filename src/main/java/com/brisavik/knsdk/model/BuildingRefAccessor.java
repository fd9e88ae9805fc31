/*
 * Accessor contract for a record holding a version number, a label and one MeshBlock reference.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.text.MeshBlock;

public interface BuildingRefAccessor {
    int getVersion();

    String getLabel();

    MeshBlock getBlock();

    void setBlock(MeshBlock block);

    void setVersion(int version);

    void setLabel(String label);
}
