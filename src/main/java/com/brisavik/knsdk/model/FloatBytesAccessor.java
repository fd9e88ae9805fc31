/*
 * Declares get and set access to a float weight and a byte payload.
 */
package com.brisavik.knsdk.model;

public interface FloatBytesAccessor {
    void setWeight(float weight);

    void setPayload(byte[] payload);

    byte[] getPayload();

    float getWeight();
}
