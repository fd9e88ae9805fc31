package com.brisavik.knsdk.model;

import com.brisavik.knsdk.cache2.TypeWiseAttrItem;

import io.realm.RealmList;

/**
 * Get and set access to a record's list of TypeWiseAttrItem entries.
 */
public interface TypeWiseAttrListAccessor {
    RealmList<TypeWiseAttrItem> getItems();

    void setItems(RealmList<TypeWiseAttrItem> realmList);
}
