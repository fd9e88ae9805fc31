package com.brisavik.knsdk.model;

import io.realm.RealmList;

/**
 * Declares exactly the methods of ScalarRecordAccessor. Keep them matching, since a class
 * implementing both needs identical return types.
 */
public interface ScalarRecordAltAccessor {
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
