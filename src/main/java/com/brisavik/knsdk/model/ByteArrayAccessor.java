package com.brisavik.knsdk.model;

/**
 * Seven byte-array fields, chunk1 through chunk7, each with its own getter and setter.
 * CellBlobSetRecord declares only the first five.
 */
public interface ByteArrayAccessor {
    void realmSet$chunk1(byte[] bArr);

    byte[] realmGet$chunk1();

    void realmSet$chunk2(byte[] bArr);

    byte[] realmGet$chunk2();

    void realmSet$chunk3(byte[] bArr);

    byte[] realmGet$chunk3();

    void realmSet$chunk4(byte[] bArr);

    byte[] realmGet$chunk4();

    void realmSet$chunk5(byte[] bArr);

    byte[] realmGet$chunk5();

    void realmSet$chunk6(byte[] bArr);

    byte[] realmGet$chunk6();

    void realmSet$chunk7(byte[] bArr);

    byte[] realmGet$chunk7();
}
