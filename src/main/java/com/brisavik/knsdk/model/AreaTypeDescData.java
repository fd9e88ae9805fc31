package com.brisavik.knsdk.model;

/**
 * Maps an int code to a description string; both are writable.
 */
public interface AreaTypeDescData {
    int getCode();

    String getDescription();

    void setCode(int code);

    void setDescription(String description);
}
