/*
 * Declares get and set access to a Realm list of AttrEntry objects.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.cache2.AttrEntry;

import io.realm.RealmList;

public interface AttrEntryListAccessor {
    RealmList<AttrEntry> getAttrEntries();

    void setAttrEntries(RealmList<AttrEntry> attrEntries);
}
