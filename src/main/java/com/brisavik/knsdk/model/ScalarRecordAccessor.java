package com.brisavik.knsdk.model;

import io.realm.RealmList;

/**
 * Record with a byte mode, a scale, a count, an active flag and two float lists.
 * ScalarRecordAltAccessor declares the same methods.
 */
public interface ScalarRecordAccessor {
    byte realmGet$mode();

    void realmSet$mode(byte b);

    void realmSet$scale(float f);

    void realmSet$count(int i);

    void realmSet$values(RealmList<Float> realmList);

    void realmSet$active(boolean z);

    void realmSet$weights(RealmList<Float> realmList);

    boolean realmGet$active();

    RealmList<Float> realmGet$values();

    float realmGet$scale();

    int getOffset();

    RealmList<Float> realmGet$weights();
}
