package com.elrador.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygon given by its corners in order (for the overlays: the four transformed corners of the
 * box). contains uses the even-odd rule, so a polygon whose corners are all equal contains nothing.
 */
public class TouchRegion {

    private final List<TouchPoint> vertices;

    private TouchRegion(List<TouchPoint> vertices) {
        this.vertices = vertices;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Casts a ray from the point towards +x and counts the edges it crosses: an odd count is
     * inside.
     */
    public boolean contains(TouchPoint point) {
        boolean inside = false;
        int n = vertices.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            TouchPoint a = vertices.get(i);
            TouchPoint b = vertices.get(j);
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static class Builder {

        private final List<TouchPoint> vertices = new ArrayList<>();

        public Builder addVertex(TouchPoint point) {
            vertices.add(point);
            return this;
        }

        public TouchRegion build() {
            return new TouchRegion(vertices);
        }
    }
}
