package com.brisavik.knsdk.model;

/**
 * Two int values, first and second, each with its own getter and setter.
 */
public interface IntPairAccessor {
    int getFirstInt();

    void setFirstInt(int i);

    int getSecondInt();

    void setSecondInt(int i);
}
