package com.elrador.utils;

/**
 * A point in view coordinates, used to test touches against a TouchRegion.
 */
public class TouchPoint {

    public final float x;
    public final float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
