package com.brisavik.knsdk.model;

/**
 * Two float values, each read and written through its own accessor pair.
 */
public interface FloatPairAccessor {
    float realmGet$firstFloat();

    void realmSet$firstFloat(float f);

    float realmGet$secondFloat();

    void realmSet$secondFloat(float f);
}
