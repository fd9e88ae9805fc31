package com.brisavik.knsdk.model;

import io.realm.RealmList;

/**
 * Adds a byte kind, a float offset and an int size to the scalar-record methods. Scale is written
 * through realmSet$scale but read through realmGet$weightScale.
 */
public interface FloatBlockAccessor {
    byte realmGet$mode();

    void realmSet$mode(byte b);

    void realmSet$scale(float f);

    void realmSet$count(int i);

    void realmSet$values(RealmList<Float> realmList);

    void realmSet$active(boolean z);

    void realmSet$kind(byte b);

    void realmSet$offset(float f);

    void setSize(int i);

    void realmSet$weights(RealmList<Float> realmList);

    boolean realmGet$active();

    RealmList<Float> realmGet$values();

    float realmGet$weightScale();

    int getIndex();

    int getSize();

    byte realmGet$kind();

    RealmList<Float> realmGet$weights();

    float realmGet$offset();
}
