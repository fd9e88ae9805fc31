/*
 * Accessor contract for a versioned, labelled record that points at one PolygonPart.
 */
package com.brisavik.knsdk.model;

import com.brisavik.knsdk.text.PolygonPart;

public interface PolygonRefAccessor {
    int getVersion();

    PolygonPart getPart();

    void setPart(PolygonPart polygonPart);

    String getLabel();

    void setVersion(int version);

    void setLabel(String label);
}
