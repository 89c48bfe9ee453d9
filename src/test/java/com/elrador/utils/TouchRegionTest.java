/*
 * Checks TouchRegion.contains on regions built vertex by vertex: an axis-aligned box, a turned
 * square and a region whose corners all coincide.
 */
package com.elrador.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchRegionTest {

    /**
     * Reads the floats as x,y pairs, one vertex per pair; an odd count throws on xy[i + 1].
     */
    private static TouchRegion region(float... xy) {
        TouchRegion.Builder b = TouchRegion.builder();
        for (int i = 0; i < xy.length; i += 2) b.addVertex(new TouchPoint(xy[i], xy[i + 1]));
        return b.build();
    }

    private static boolean in(TouchRegion r, float x, float y) {
        return r.contains(new TouchPoint(x, y));
    }

    @Test
    public void boxContainsInsideNotOutside() {
        TouchRegion box = region(100, 100, 300, 100, 300, 200, 100, 200);
        assertTrue(in(box, 150, 150));
        assertFalse(in(box, 50, 150));
        assertFalse(in(box, 350, 150));
        assertFalse(in(box, 150, 250));
    }

    @Test
    public void rotatedQuadrilateralFollowsItsEdgesNotItsBoundingBox() {
        // a square of side 100*sqrt(2) turned 45 degrees around (200, 200)
        TouchRegion diamond = region(200, 100, 300, 200, 200, 300, 100, 200);
        assertTrue(in(diamond, 200, 200));
        assertTrue(in(diamond, 280, 200));
        // (120,120) lies within the bounding box 100..300 but outside the diamond: |x-200| +
        // |y-200| = 160 > 100, while (280,200) gives 80.
        assertFalse(in(diamond, 120, 120));
        assertFalse(in(diamond, 290, 290));
    }

    @Test
    public void allCornersEqualContainsNothing() {
        // Zero area: even the shared corner point (0,0) counts as outside.
        TouchRegion none = region(0, 0, 0, 0, 0, 0, 0, 0);
        assertFalse(in(none, 0, 0));
        assertFalse(in(none, 1, 1));
    }
}
