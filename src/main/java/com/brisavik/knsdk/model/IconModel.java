package com.brisavik.knsdk.model;

/**
 * Icon display settings. Selected has only a getter and visible only a setter. Level, maxCount and
 * enabled are set with setX but read with realmGet$.
 */
public interface IconModel {
    String getName();

    void setScale(float f);

    void setLevel(int i);

    void setName(String str);

    void setIconType(short s);

    void setVisible(boolean z);

    short getIconType();

    void setAlpha(float f);

    void setSortOrder(int i);

    void setEnabled(boolean z);

    float getScale();

    void setMaxCount(int i);

    void setMenuIndex(int i);

    boolean realmGet$selected();

    int getSortOrder();

    boolean realmGet$enabled();

    float getAlpha();

    int getMenuIndex();

    int realmGet$level();

    int realmGet$maxCount();
}
