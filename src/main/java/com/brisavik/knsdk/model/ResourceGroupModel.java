package com.brisavik.knsdk.model;

import com.brisavik.knsdk.cache2.IndexedStyle;

import io.realm.RealmList;

/**
 * Group with an id, a name, a count and a list of IndexedStyle entries.
 */
public interface ResourceGroupModel {
    int getId();

    void setId(int i);

    void setStyles(RealmList<IndexedStyle> realmList);

    void setName(String str);

    int getCount();

    void setCount(int i);

    String realmGet$name();

    RealmList<IndexedStyle> realmGet$styles();
}
