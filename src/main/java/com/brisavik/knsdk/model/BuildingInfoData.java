package com.brisavik.knsdk.model;

import com.brisavik.knsdk.mapdata.AreaTypeDesc;
import com.brisavik.knsdk.mapdata.ParkingLotInfo;
import com.brisavik.knsdk.realmmodel.IndexedPair;

import io.realm.RealmList;

/**
 * Building record with an id, a name, a count, a level and a flag, plus lists of AreaTypeDesc,
 * IndexedPair and ParkingLotInfo. Name and level are only set here; flag and label are only read.
 */
public interface BuildingInfoData {
    int getId();

    void setId(int i);

    void setAreaTypes(RealmList<AreaTypeDesc> realmList);

    void setName(String str);

    int getCount();

    void setCount(int i);

    void setIndexedPairs(RealmList<IndexedPair> realmList);

    String getLabel();

    void setLevel(int i);

    void setParkingLots(RealmList<ParkingLotInfo> realmList);

    int getFlag();

    RealmList<IndexedPair> realmGet$indexedPairs();

    RealmList<AreaTypeDesc> realmGet$areaTypes();

    RealmList<ParkingLotInfo> realmGet$parkingLots();
}
