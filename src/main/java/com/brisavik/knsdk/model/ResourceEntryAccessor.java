/*
 * Declares access to an ID, a size, a name and a payload. Name and payload can only be written,
 * while label and data can only be read.
 */
package com.brisavik.knsdk.model;

public interface ResourceEntryAccessor {
    int getId();

    void setId(int id);

    void setName(String name);

    void setPayload(byte[] payload);

    int getSize();

    void setSize(int size);

    String getLabel();

    byte[] getData();
}
