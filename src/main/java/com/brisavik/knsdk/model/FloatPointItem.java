package com.brisavik.knsdk.model;

/**
 * A single float x with an id and a label; no y coordinate is carried.
 */
public interface FloatPointItem {
    float getX();

    int getId();

    String getLabel();

    void setX(float x);

    void setId(int id);

    void setLabel(String label);
}
