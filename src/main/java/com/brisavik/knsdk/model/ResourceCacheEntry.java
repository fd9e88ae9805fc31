package com.brisavik.knsdk.model;

/**
 * Cache record keyed by resourceCode that holds data bytes, a version and an md5 string.
 */
public interface ResourceCacheEntry {
    int getResourceCode();

    byte[] getData();

    int getVersion();

    String getMd5();

    void setResourceCode(int resourceCode);

    void setData(byte[] data);

    void setVersion(int version);

    void setMd5(String md5);
}
