// Stand-in for the sticker library's base sticker: a drawable placed by a matrix, with flip flags.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public abstract class g {
    final Matrix matrix = new Matrix();
    boolean flipX;
    boolean flipY;

    /** The sticker's drawable. */
    public abstract Drawable e();

    /** Sets the matrix (copied). */
    public void a(Matrix m) {
        matrix.set(m);
    }

    /** The sticker's own matrix (live, not a copy). */
    public Matrix k() {
        return matrix;
    }

    /** Flipped horizontally. */
    public boolean i() {
        return flipX;
    }

    /** Flipped vertically. */
    public boolean j() {
        return flipY;
    }

    int width() {
        return Math.max(1, e().getIntrinsicWidth());
    }

    int height() {
        return Math.max(1, e().getIntrinsicHeight());
    }

    /** Draws the drawable with the matrix, flipping around the sticker's centre. */
    void draw(Canvas canvas) {
        int w = width(), h = height();
        canvas.save();
        canvas.concat(matrix);
        if (flipX || flipY) {
            canvas.scale(flipX ? -1f : 1f, flipY ? -1f : 1f, w / 2f, h / 2f);
        }
        Drawable d = e();
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        canvas.restore();
    }

    /** Whether the view point (x, y) falls inside the sticker (flips keep the same rectangle). */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= width() && p[1] >= 0 && p[1] <= height();
    }
}
