/*
 * Declares access to a mode byte, an active flag, a float scale and two Realm float lists, values
 * and weights, each readable and writable. Count can only be written and offset can only be read.
 */
package com.brisavik.knsdk.model;

import io.realm.RealmList;

public interface ScalarRecordAccessor {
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
