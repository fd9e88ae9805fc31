package com.brisavik.knsdk.model;

/**
 * Level metadata accessors. This interface enforces no order between minScale and maxScale, and
 * its setters accept any float.
 */
public interface LevelInfoData {
    int getLevelOrder();

    float getMinScale();

    int getLabelType();

    int getLevelKey();

    float getMaxScale();

    int getLevelNumber();

    int getDisplayOrder();

    int getScaleCode();

    void setScaleCode(int scaleCode);

    void setMinScale(float minScale);

    void setMaxScale(float maxScale);

    void setLevelOrder(int levelOrder);

    void setLabelType(int labelType);

    void setLevelNumber(int levelNumber);

    void setLevelKey(int levelKey);

    void setDisplayOrder(int displayOrder);
}
