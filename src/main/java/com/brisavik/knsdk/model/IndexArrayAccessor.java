/*
 * Accessor contract for an indexed record that carries a raw byte payload.
 */
package com.brisavik.knsdk.model;

public interface IndexArrayAccessor {
    int getIndex();

    byte[] getPayload();

    void setIndex(int index);

    void setPayload(byte[] payload);
}
