package com.brisavik.knsdk.model;

import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.lte.realm.LteLevelRecord;

import io.realm.RealmList;

/**
 * Accessors for a route summary record with an id, bounds, a title, a count and two lists of
 * LteLevelRecord.
 */
public interface RouteSummaryRealm {
    int getRouteId();

    void setRouteId(int i);

    void setBounds(IntBounds intBounds);

    void setLevels(RealmList<LteLevelRecord> realmList);

    void setTitle(String str);

    int realmGet$count();

    void realmSet$count(int i);

    void realmSet$extraLevels(RealmList<LteLevelRecord> realmList);

    String realmGet$title();

    IntBounds realmGet$bounds();

    RealmList<LteLevelRecord> realmGet$levels();

    RealmList<LteLevelRecord> realmGet$extraLevels();
}
