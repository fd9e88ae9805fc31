/*
 * Declares access to a mode byte, a kind byte, an active flag, an offset and two Realm float
 * lists, values and weights, each readable and writable. Scale and count can only be written, size
 * can be both written and read, and index and weightScale can only be read.
 */
package com.brisavik.knsdk.model;

import io.realm.RealmList;

public interface FloatBlockAccessor {
    byte realmGet$mode();

    void realmSet$mode(byte mode);

    void realmSet$scale(float scale);

    void realmSet$count(int count);

    void realmSet$values(RealmList<Float> values);

    void realmSet$active(boolean active);

    void realmSet$kind(byte kind);

    void realmSet$offset(float offset);

    void setSize(int size);

    void realmSet$weights(RealmList<Float> weights);

    boolean realmGet$active();

    RealmList<Float> realmGet$values();

    float realmGet$weightScale();

    int getIndex();

    int getSize();

    byte realmGet$kind();

    RealmList<Float> realmGet$weights();

    float realmGet$offset();
}
