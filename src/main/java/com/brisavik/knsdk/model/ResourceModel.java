package com.brisavik.knsdk.model;

import com.brisavik.knsdk.cache2.IndexedStyle;

import io.realm.RealmList;

/**
 * Resource with an id, an index, a name, a list of IndexedStyle and two float lists, weights and
 * values, each set and read separately.
 */
public interface ResourceModel {
    int getId();

    void setId(int i);

    void setStyles(RealmList<IndexedStyle> realmList);

    void setName(String str);

    int getIndex();

    void setIndex(int i);

    void setWeights(RealmList<Float> realmList);

    String realmGet$name();

    void setValues(RealmList<Float> realmList);

    RealmList<IndexedStyle> realmGet$styles();

    RealmList<Float> realmGet$weights();

    RealmList<Float> realmGet$values();
}
