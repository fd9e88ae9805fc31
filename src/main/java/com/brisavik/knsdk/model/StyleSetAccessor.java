package com.brisavik.knsdk.model;

import com.brisavik.knsdk.cache2.AttrList;
import com.brisavik.knsdk.cache2.IconEntity;
import com.brisavik.knsdk.cache2.IconFile;
import com.brisavik.knsdk.cache2.LineStyle;
import com.brisavik.knsdk.cache2.PolygonBorderStyle;
import com.brisavik.knsdk.cache2.PolygonStyle;
import com.brisavik.knsdk.cache2.TypeWiseAttrList;

/**
 * Style set with a primary and an Alt slot for each style kind: icon file, line style, polygon
 * style, icon entity, polygon border style, type-wise attribute list and attribute list. Each slot
 * has its own getter and setter.
 */
public interface StyleSetAccessor {
    IconFile realmGet$iconFile();

    IconFile realmGet$iconFileAlt();

    void realmSet$iconFile(IconFile iconFile);

    void realmSet$iconFileAlt(IconFile iconFile);

    /**
     * Five int properties, index, count, offset, flag and order, are set here. Their getters
     * follow at the end of the interface.
     */
    void realmSet$index(int i);

    void realmSet$count(int i);

    void realmSet$offset(int i);

    void realmSet$flag(int i);

    void realmSet$order(int i);

    LineStyle realmGet$lineStyle();

    LineStyle realmGet$lineStyleAlt();

    void realmSet$lineStyle(LineStyle lineStyle);

    void realmSet$lineStyleAlt(LineStyle lineStyle);

    PolygonStyle realmGet$polygonStyle();

    PolygonStyle realmGet$polygonStyleAlt();

    void realmSet$polygonStyle(PolygonStyle polygonStyle);

    void realmSet$polygonStyleAlt(PolygonStyle polygonStyle);

    IconEntity realmGet$iconEntity();

    IconEntity realmGet$iconEntityAlt();

    void realmSet$iconEntity(IconEntity iconEntity);

    void realmSet$iconEntityAlt(IconEntity iconEntity);

    PolygonBorderStyle realmGet$polygonBorderStyle();

    PolygonBorderStyle realmGet$polygonBorderStyleAlt();

    void realmSet$polygonBorderStyle(PolygonBorderStyle polygonBorderStyle);

    void realmSet$polygonBorderStyleAlt(PolygonBorderStyle polygonBorderStyle);

    TypeWiseAttrList realmGet$typeWiseAttrList();

    TypeWiseAttrList realmGet$typeWiseAttrListAlt();

    void realmSet$typeWiseAttrList(TypeWiseAttrList typeWiseAttrList);

    void realmSet$typeWiseAttrListAlt(TypeWiseAttrList typeWiseAttrList);

    AttrList realmGet$attrList();

    AttrList realmGet$attrListAlt();

    void realmSet$attrList(AttrList attrList);

    void realmSet$attrListAlt(AttrList attrList);

    int realmGet$order();

    int realmGet$offset();

    int realmGet$flag();

    int realmGet$index();

    int realmGet$count();
}
