package com.brisavik.knsdk.model;

/**
 * File cache record keyed by an int key that holds data bytes, a revision and an md5 string.
 */
public interface FileCacheEntry {
    int getKey();

    byte[] getData();

    int getRevision();

    String getMd5();

    void setKey(int key);

    void setData(byte[] data);

    void setRevision(int revision);

    void setMd5(String md5);
}
