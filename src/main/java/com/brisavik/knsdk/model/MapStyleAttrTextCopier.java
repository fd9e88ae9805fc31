package com.brisavik.knsdk.model;

import com.brisavik.knsdk.cache2.StyleSet;

/**
 * The style id and the StyleSet are set separately, and nothing here links one to the other.
 */
public interface MapStyleAttrTextCopier {
    StyleSet getStyle();

    int getStyleId();

    void setStyle(StyleSet styleSet);

    void setStyleId(int styleId);
}
