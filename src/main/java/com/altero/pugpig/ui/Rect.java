/*
 * A mutable rectangle made of an origin point and a size, with value equality, an inset helper and
 * an overlap test.
 */
package com.altero.pugpig.ui;

public class Rect {
    public Point origin;
    public Size size;

    public Rect() {
        this.origin = new Point(0, 0);
        this.size = new Size(0, 0);
    }

    public Rect(float x, float y, float width, float height) {
        this.origin = new Point(x, y);
        this.size = new Size(width, height);
    }

    public Rect(int x, int y, int width, int height) {
        this.origin = new Point(x, y);
        this.size = new Size(width, height);
    }

    public Rect(Rect r) {
        // Builds new Point and Size objects, so the copy shares neither with the source.
        this.origin = new Point(r.origin.x, r.origin.y);
        this.size = new Size(r.size);
    }

    static Rect inset(Rect rect, float dx, float dy) {
        // Moves each edge inward by dx and dy: (0, 0, 100, 50) inset by 10 and 5 gives (10, 5, 80,
        // 40). Negative amounts grow the rectangle.
        return new Rect(rect.origin.x + dx, rect.origin.y + dy, rect.size.width - (2 * dx), rect.size.height - (2 * dy));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Rect) {
            Rect rect = (Rect)obj;

            if (origin.equals(rect.origin) && size.equals(rect.size)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Zeros of either sign hash to 0, consistent with float == in the equals methods of Point
        // and Size.
        int result = (origin.x != +0.0f ? Float.floatToIntBits(origin.x) : 0);

        result = 31 * result + (origin.y != +0.0f ? Float.floatToIntBits(origin.y) : 0);
        result = 31 * result + (size.width != +0.0f ? Float.floatToIntBits(size.width) : 0);
        result = 31 * result + (size.height != +0.0f ? Float.floatToIntBits(size.height) : 0);

        return result;
    }

    public boolean intersects(Rect rect) {
        // Uses closed intervals on both axes, so rectangles that only touch count as intersecting:
        // (0, 0, 10, 10) and (10, 0, 5, 5) give true.
        return (rect.origin.x <= origin.x + size.width && origin.x <= rect.origin.x + rect.size.width && rect.origin.y <= origin.y + size.height && origin.y <= rect.origin.y + rect.size.height);
    }
}
