package com.brisavik.knsdk.model;

/**
 * Five byte-array chunks, each set through setChunkN and read through realmGet$chunkN.
 */
public interface CellBlobSetRecord {
    void setChunk1(byte[] bArr);

    byte[] realmGet$chunk1();

    void setChunk2(byte[] bArr);

    byte[] realmGet$chunk2();

    void setChunk3(byte[] bArr);

    byte[] realmGet$chunk3();

    void setChunk4(byte[] bArr);

    byte[] realmGet$chunk4();

    void setChunk5(byte[] bArr);

    byte[] realmGet$chunk5();
}
