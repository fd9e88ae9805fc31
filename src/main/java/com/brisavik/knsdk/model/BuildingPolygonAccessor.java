package com.brisavik.knsdk.model;

import io.realm.RealmList;

/**
 * Building polygon with position, size, flag, visibility and two float lists. count is set on its
 * own, so it need not match either list size.
 */
public interface BuildingPolygonAccessor {
    float getX();

    int getCount();

    void setCount(int count);

    RealmList<Float> getValues();

    RealmList<Float> getExtraValues();

    byte getFlag();

    boolean isVisible();

    void setVisible(boolean visible);

    void setFlag(byte flag);

    void setValues(RealmList<Float> values);

    void setExtraValues(RealmList<Float> extraValues);

    void setX(float x);

    float getY();

    void setY(float y);

    float getWidth();

    void setWidth(float width);

    float getHeight();

    void setHeight(float height);
}
