// Stand-in for the sticker library's StickerView: draws stickers, selects one by touch and drags it.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    /** Sticker operation listener. */
    public interface b {
        void a(g sticker);      // added

        void b(g sticker);      // deleted

        void a();               // touch on an empty area, nothing selected

        void a(boolean touched); // a sticker was touched and selected

        void c(g sticker);      // clicked (up without moving)

        void d(g sticker);      // drag finished

        void e(g sticker);      // flipped

        void f(g sticker);      // double tapped (not reported by this stand-in)
    }

    private final List<g> stickers = new ArrayList<>();
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF boundary = new RectF();
    private g current;
    private b listener;
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
        outline.setColor(Color.WHITE);
    }

    public void setOnStickerOperationListener(b listener) {
        this.listener = listener;
    }

    public void setBoundary(RectF boundary) {
        this.boundary = boundary;
    }

    public RectF getBoundary() {
        return boundary;
    }

    public g getCurrentSticker() {
        return current;
    }

    public int getCurrentStickerIndex() {
        return current == null ? -1 : stickers.indexOf(current);
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /** The sticker at an index. */
    public g a(int index) {
        return stickers.get(index);
    }

    /** Adds a sticker centred in the view, scaled down to fit, and selects it. */
    public void c(g sticker) {
        int vw = getWidth(), vh = getHeight();
        float sw = sticker.width(), sh = sticker.height();
        float scale = 1f;
        if (vw > 0 && vh > 0 && (sw > vw || sh > vh)) {
            scale = Math.min(vw / sw, vh / sh);
        }
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate((vw - sw * scale) / 2f, (vh - sh * scale) / 2f);
        sticker.a(m);
        stickers.add(sticker);
        current = sticker;
        if (listener != null) listener.a(sticker);
        invalidate();
    }

    /** Replaces the selected sticker, keeping its matrix and flips. */
    public boolean a(g sticker) {
        if (current == null) return false;
        int index = stickers.indexOf(current);
        if (index < 0) return false;
        sticker.a(current.k());
        sticker.flipX = current.flipX;
        sticker.flipY = current.flipY;
        stickers.set(index, sticker);
        current = sticker;
        invalidate();
        return true;
    }

    /** Adds a sticker with the given matrix and flips, without selecting it. */
    public void a(g sticker, Matrix matrix, boolean flipX, boolean flipY) {
        sticker.a(matrix);
        sticker.flipX = flipX;
        sticker.flipY = flipY;
        stickers.add(sticker);
        if (listener != null) listener.a(sticker);
        invalidate();
    }

    /** Flips the selected sticker: 0 horizontally, 1 vertically. */
    public void b(int direction) {
        if (current == null) return;
        if (direction == 0) current.flipX = !current.flipX;
        else if (direction == 1) current.flipY = !current.flipY;
        if (listener != null) listener.e(current);
        invalidate();
    }

    /** Removes the selected sticker. */
    public boolean b() {
        if (current == null) return false;
        g removed = current;
        stickers.remove(removed);
        current = null;
        if (listener != null) listener.b(removed);
        invalidate();
        return true;
    }

    /** Removes all stickers. */
    public void d() {
        stickers.clear();
        current = null;
        invalidate();
    }

    /** The sticker layer at view size, without the selection outline. */
    public Bitmap e() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (g s : stickers) s.draw(canvas);
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (g s : stickers) s.draw(canvas);
        if (current != null) {
            float w = current.width(), h = current.height();
            float[] p = {0, 0, w, 0, w, h, 0, h};
            current.k().mapPoints(p);
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            path.lineTo(p[2], p[3]);
            path.lineTo(p[4], p[5]);
            path.lineTo(p[6], p[7]);
            path.close();
            canvas.drawPath(path, outline);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                current = null;
                for (int n = stickers.size() - 1; n >= 0; n--) {
                    if (stickers.get(n).contains(x, y)) {
                        current = stickers.get(n);
                        break;
                    }
                }
                if (listener != null) {
                    if (current != null) listener.a(true);
                    else listener.a();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) moved = true;
                    current.k().postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (current != null && listener != null) {
                    if (moved) listener.d(current);
                    else listener.c(current);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
