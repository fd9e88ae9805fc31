package com.brisavik.knsdk.model;

/**
 * Tile cache record keyed by an int key that holds data bytes, a revision and an md5 string.
 */
public interface TileCacheEntry {
    int getKey();

    byte[] getData();

    int getRevision();

    String getMd5();

    void setKey(int key);

    void setData(byte[] data);

    void setRevision(int revision);

    void setMd5(String md5);
}
