package com.brisavik.knsdk.model;

/**
 * A float weight paired with a payload byte array.
 */
public interface FloatBytesAccessor {
    void setWeight(float f);

    void setPayload(byte[] bArr);

    byte[] getPayload();

    float getWeight();
}
