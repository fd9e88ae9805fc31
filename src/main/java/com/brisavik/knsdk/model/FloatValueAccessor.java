package com.brisavik.knsdk.model;

/**
 * An id with weight and scale floats. Scale is read through realmGet$.
 */
public interface FloatValueAccessor {
    int getId();

    void setWeight(float f);

    void setId(int i);

    float getWeight();

    void setScale(float f);

    float realmGet$scale();
}
