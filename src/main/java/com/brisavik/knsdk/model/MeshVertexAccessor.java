/*
 * Declares access to an int count and a Realm list of byte arrays named vertices.
 */
package com.brisavik.knsdk.model;

import io.realm.RealmList;

public interface MeshVertexAccessor {
    int getCount();

    void setCount(int count);

    void setVertices(RealmList<byte[]> realmList);

    RealmList<byte[]> realmGet$vertices();
}
