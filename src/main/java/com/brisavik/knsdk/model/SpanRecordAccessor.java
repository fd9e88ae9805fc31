/*
 * Declares access to an int ID, an int level, a String name, an IntBounds, a byte payload and a
 * Realm list of SpanData. Every property has a writer and a reader; level uses realmGet$ and
 * realmSet$, and every read except the ID goes through realmGet$.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.text.SpanData;

import io.realm.RealmList;

public interface SpanRecordAccessor {
    int getId();

    void setId(int id);

    void setBounds(IntBounds intBounds);

    void setSpans(RealmList<SpanData> spans);

    void setName(String name);

    void setPayload(byte[] payload);

    int realmGet$level();

    void realmSet$level(int level);

    String realmGet$name();

    IntBounds realmGet$bounds();

    byte[] realmGet$payload();

    RealmList<SpanData> realmGet$spans();
}
