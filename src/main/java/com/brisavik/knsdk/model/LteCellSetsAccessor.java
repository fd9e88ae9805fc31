/*
 * Accessor contract for an indexed set of LTE cell sets with IntBounds, a count and two separate
 * lists of LteIndexedSet entries.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.lte.realm.LteCellSet;
import com.brisavik.knsdk.lte.realm.LteIndexedSet;
import com.brisavik.knsdk.realmmodel.IntBounds;

import io.realm.RealmList;

public interface LteCellSetsAccessor {
    RealmList<LteIndexedSet> getItems();

    int getIndex();

    /**
     * This list has the same element type as getItems, but it is read and written independently,
     * with its own setter.
     */
    RealmList<LteIndexedSet> getItemsAlt();

    RealmList<LteCellSet> getCellSets();

    IntBounds getBounds();

    void setBounds(IntBounds intBounds);

    void setCellSets(RealmList<LteCellSet> cellSets);

    void setIndex(int index);

    int getCount();

    void setCount(int count);

    void setItems(RealmList<LteIndexedSet> items);

    void setItemsAlt(RealmList<LteIndexedSet> items);
}
