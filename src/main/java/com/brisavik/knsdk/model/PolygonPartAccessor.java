/*
 * Declares setters and realmGet$ readers for an IntBounds, a Realm list of IndexArray entries and
 * two byte arrays, payload and extra. Every property here has both a writer and a reader.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.text.IndexArray;

import io.realm.RealmList;

public interface PolygonPartAccessor {
    void setBounds(IntBounds intBounds);

    void setIndexArrays(RealmList<IndexArray> indexArrays);

    void setPayload(byte[] payload);

    byte[] realmGet$payload();

    RealmList<IndexArray> realmGet$indexArrays();

    void setExtra(byte[] extra);

    byte[] realmGet$extra();

    IntBounds realmGet$bounds();
}
