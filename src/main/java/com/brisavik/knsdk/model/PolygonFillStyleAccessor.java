package com.brisavik.knsdk.model;

import com.brisavik.knsdk.cache2.PolygonFillStyle;

/**
 * Pairs an int index with one PolygonFillStyle, both read and written through realmGet$ and
 * realmSet$ accessors.
 */
public interface PolygonFillStyleAccessor {
    int realmGet$index();

    void realmSet$index(int i);

    void realmSet$style(PolygonFillStyle polygonFillStyle);

    PolygonFillStyle realmGet$style();
}
