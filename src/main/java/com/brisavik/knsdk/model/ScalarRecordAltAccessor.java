/*
 * Declares the same members as ScalarRecordAccessor, with matching signatures: mode, active,
 * scale, values and weights can be written and read, count can only be written and offset can only
 * be read.
 */
package com.brisavik.knsdk.model;

import io.realm.RealmList;

public interface ScalarRecordAltAccessor {
    byte realmGet$mode();

    void realmSet$mode(byte mode);

    void realmSet$scale(float scale);

    void realmSet$count(int count);

    void realmSet$values(RealmList<Float> values);

    void realmSet$active(boolean active);

    void realmSet$weights(RealmList<Float> weights);

    boolean realmGet$active();

    RealmList<Float> realmGet$values();

    float realmGet$scale();

    int getOffset();

    RealmList<Float> realmGet$weights();
}
