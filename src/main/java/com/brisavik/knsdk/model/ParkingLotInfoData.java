package com.brisavik.knsdk.model;

import com.brisavik.knsdk.mapdata.FloorInfo;
import com.brisavik.knsdk.realmmodel.FloatPair;

import io.realm.RealmList;

/**
 * Parking lot fields. Setters use the realmSet$ prefix while getters are plain, so implementers
 * provide both names as declared.
 */
public interface ParkingLotInfoData {
    int getLotId();

    RealmList<FloorInfo> getFloorInfos();

    RealmList<FloatPair> getBoundaryPoints();

    String getName();

    void realmSet$floorInfos(RealmList<FloorInfo> floorInfos);

    void realmSet$lotId(int lotId);

    void realmSet$name(String name);

    void realmSet$boundaryPoints(RealmList<FloatPair> boundaryPoints);
}
