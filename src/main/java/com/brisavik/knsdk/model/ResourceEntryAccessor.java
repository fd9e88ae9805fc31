package com.brisavik.knsdk.model;

/**
 * Name and payload have only setters here; label and data have only getters.
 */
public interface ResourceEntryAccessor {
    int getId();

    void setId(int i);

    void setName(String str);

    void setPayload(byte[] bArr);

    int getSize();

    void setSize(int i);

    String getLabel();

    byte[] getData();
}
