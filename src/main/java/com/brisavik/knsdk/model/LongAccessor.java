package com.brisavik.knsdk.model;

/**
 * Two long values and a byte array, each with a getter and setter.
 */
public interface LongAccessor {
    long getLongValue();

    void setLongValue(long j);

    void setByteArray(byte[] bArr);

    void setLongValueAlt(long j);

    byte[] getByteArray();

    long getLongValueAlt();
}
