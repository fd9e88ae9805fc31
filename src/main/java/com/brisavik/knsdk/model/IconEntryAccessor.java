/*
 * Declares access to an int index and an IconEntity, which is read back through
 * realmGet$iconEntity.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.cache2.IconEntity;

public interface IconEntryAccessor {
    int getIndex();

    void setIndex(int index);

    void setIconEntity(IconEntity iconEntity);

    IconEntity realmGet$iconEntity();
}
