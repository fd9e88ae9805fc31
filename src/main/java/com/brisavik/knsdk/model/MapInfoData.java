package com.brisavik.knsdk.model;

import com.brisavik.knsdk.mapdata.LevelInfo;
import com.brisavik.knsdk.realmmodel.IntBounds;

import io.realm.RealmList;

/**
 * Map info with an id, a name, a count, a scale, bounds and a list of LevelInfo. Name and bounds
 * are read through realmGet$.
 */
public interface MapInfoData {
    int getId();

    void setScale(float f);

    void setId(int i);

    void setBounds(IntBounds intBounds);

    void setLevels(RealmList<LevelInfo> realmList);

    void setName(String str);

    int getCount();

    void setCount(int i);

    String realmGet$name();

    RealmList<LevelInfo> realmGet$levels();

    IntBounds realmGet$bounds();

    float getScale();
}
