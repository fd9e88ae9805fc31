package com.brisavik.knsdk.model;

/**
 * A single string name with a plain getter and setter.
 */
public interface NameAccessor {
    String getName();

    void setName(String str);
}
