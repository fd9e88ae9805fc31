/*
 * Declares access to an IntBounds, two MeshVertexData values (vertexData and vertexDataAlt), a
 * Realm list of IndexArray entries and two byte arrays, payload and extra, each with a setter and
 * a realmGet$ reader. The int written by setId has no matching getId; getRouteId is the only int
 * reader declared.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.text.IndexArray;
import com.brisavik.knsdk.text.MeshVertexData;

import io.realm.RealmList;

public interface RouteSegmentAccessor {
    void setId(int id);

    void setBounds(IntBounds intBounds);

    void setVertexData(MeshVertexData meshVertexData);

    void setIndexArrays(RealmList<IndexArray> indexArrays);

    void setPayload(byte[] payload);

    byte[] realmGet$payload();

    RealmList<IndexArray> realmGet$indexArrays();

    void setVertexDataAlt(MeshVertexData meshVertexData);

    void setExtra(byte[] extra);

    byte[] realmGet$extra();

    IntBounds realmGet$bounds();

    MeshVertexData realmGet$vertexData();

    int getRouteId();

    MeshVertexData realmGet$vertexDataAlt();
}
