package com.brisavik.knsdk.model;

import com.brisavik.knsdk.mapdata.LevelInfo;
import com.brisavik.knsdk.realmmodel.IntBounds;

import io.realm.RealmList;

/**
 * Getters are plain but setters carry the realmSet$ prefix, so implementers must supply both
 * spellings exactly as declared.
 */
public interface LevelInfosProvider {
    RealmList<LevelInfo> getLevels();

    void realmSet$levels(RealmList<LevelInfo> levelInfos);

    IntBounds getBounds();

    void realmSet$bounds(IntBounds intBounds);

    String getName();

    void realmSet$name(String name);

    int getOrder();

    void realmSet$order(int order);

    int getId();

    void realmSet$id(int id);
}
