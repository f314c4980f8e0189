// Stand-in for ML Kit digital ink recognition (com.google.mlkit:digital-ink-recognition), which no
// package registry serves: the ink of a handwritten input, a list of strokes of timed points.
package com.google.mlkit.vision.digitalink;

import java.util.ArrayList;
import java.util.List;

/**
 * Every point here has a timestamp, so getTimestamp never gives null, unlike ML Kit, where a point
 * built without one returns null.
 */
public final class Ink {
    private final List<Stroke> mStrokes;

    private Ink(List<Stroke> strokes) {
        mStrokes = strokes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Stroke> getStrokes() {
        return mStrokes;
    }

    public static final class Builder {
        private final List<Stroke> mStrokes = new ArrayList<>();

        public Builder addStroke(Stroke stroke) {
            mStrokes.add(stroke);
            return this;
        }

        public boolean isEmpty() {
            return mStrokes.isEmpty();
        }

        public Ink build() {
            return new Ink(new ArrayList<>(mStrokes));
        }
    }

    public static final class Stroke {
        private final List<Point> mPoints;

        private Stroke(List<Point> points) {
            mPoints = points;
        }

        public static Builder builder() {
            return new Builder();
        }

        public List<Point> getPoints() {
            return mPoints;
        }

        public static final class Builder {
            private final List<Point> mPoints = new ArrayList<>();

            public Builder addPoint(Point point) {
                mPoints.add(point);
                return this;
            }

            public Stroke build() {
                return new Stroke(new ArrayList<>(mPoints));
            }
        }
    }

    public static final class Point {
        private final float mX;
        private final float mY;
        private final long mTimestamp;

        private Point(float x, float y, long t) {
            mX = x;
            mY = y;
            mTimestamp = t;
        }

        public static Point create(float x, float y, long t) {
            return new Point(x, y, t);
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        public Long getTimestamp() {
            return mTimestamp;
        }
    }
}
