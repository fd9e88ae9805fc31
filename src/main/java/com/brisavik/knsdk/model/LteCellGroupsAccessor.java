/*
 * Accessor contract for a named, versioned and indexed group of LTE cells: a RealmList of
 * LteCellGroup entries plus IntBounds, each readable and writable through its own getter and
 * setter.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.lte.realm.LteCellGroup;
import com.brisavik.knsdk.realmmodel.IntBounds;

import io.realm.RealmList;

public interface LteCellGroupsAccessor {
    RealmList<LteCellGroup> getCells();

    int getIndex();

    String getName();

    int getVersion();

    IntBounds getBounds();

    void setBounds(IntBounds intBounds);

    void setCells(RealmList<LteCellGroup> cells);

    void setIndex(int index);

    void setName(String name);

    void setVersion(int version);
}
