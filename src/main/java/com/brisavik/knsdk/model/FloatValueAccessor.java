/*
 * Declares access to an int ID, a float weight and a scale, which is read through realmGet$scale.
 */
package com.brisavik.knsdk.model;

public interface FloatValueAccessor {
    int getId();

    void setWeight(float weight);

    void setId(int id);

    float getWeight();

    void setScale(float scale);

    float realmGet$scale();
}
