/*
 * A mutable two-dimensional point with float coordinates and value-based equality.
 */
package com.altero.pugpig.ui;

public class Point {
    public float x;
    public float y;

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj instanceof Point) {
            Point p = (Point)obj;

            return (x == p.x && y == p.y);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Both +0.0f and -0.0f hash to 0, which matches equals, where the two compare equal.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);

        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);

        return result;
    }
}
