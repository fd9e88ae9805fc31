/*
 * Declares paired get and set access to two long values and one byte array.
 */
package com.brisavik.knsdk.model;

public interface LongAccessor {
    long getLongValue();

    void setLongValue(long longValue);

    void setByteArray(byte[] byteArray);

    void setLongValueAlt(long longValueAlt);

    byte[] getByteArray();

    long getLongValueAlt();
}
