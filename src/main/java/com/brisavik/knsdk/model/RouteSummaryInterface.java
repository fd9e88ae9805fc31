/*
 * Declares access to an int route ID, an int count, a String title, an IntBounds and two Realm
 * lists of LteLevelRecord, levels and extraLevels. Every property has a writer and a reader; count
 * and extraLevels are written through realmSet$ methods, while the rest use plain setters.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.lte.realm.LteLevelRecord;

import io.realm.RealmList;

public interface RouteSummaryInterface {
    int getRouteId();

    void setRouteId(int routeId);

    void setBounds(IntBounds intBounds);

    void setLevels(RealmList<LteLevelRecord> levels);

    void setTitle(String title);

    int realmGet$count();

    void realmSet$count(int count);

    void realmSet$extraLevels(RealmList<LteLevelRecord> extraLevels);

    String realmGet$title();

    IntBounds realmGet$bounds();

    RealmList<LteLevelRecord> realmGet$levels();

    RealmList<LteLevelRecord> realmGet$extraLevels();
}
