package com.brisavik.knsdk.model;

import com.brisavik.knsdk.realmmodel.IntPair;

/**
 * Two IntPair points, first and second, each with a getter and setter.
 */
public interface RoutePointPairAccessor {
    IntPair getFirstPoint();

    void setFirstPoint(IntPair intPair);

    IntPair getSecondPoint();

    void setSecondPoint(IntPair intPair);
}
