/*
 * Fills the view background with a repeating tile bitmap. A small Drawable paints the whole canvas
 * with a paint whose BitmapShader tiles in both directions, and that Drawable is set as the
 * background. setBackgroundTile decodes a new tile and swaps the shader. Each constructor creates
 * tilePaint before calling setBackgroundTile, which depends on it.
 */
package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanlador.animbackgroundchanger.R;

public class SheetView extends View {

    /**
     * The tile resources that callers can pass to setBackgroundTile.
     */
    public static final int[] backgroundResIds= {R.drawable.transparent, R.drawable.transparent_one, R.drawable.transparent_two, R.drawable.transparent_three, R.drawable.transparent_four, R.drawable.transparent_five};
    private Paint tilePaint;
    private Drawable tileDrawable = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            // drawPaint covers the whole clip, so the tile repeats across the full background.
            canvas.drawPaint(tilePaint);
        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public SheetView(Context context) {
        super(context);
        tilePaint=new Paint();
        setBackgroundTile(R.drawable.transparent );
    }

    public SheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tilePaint=new Paint();
        setBackgroundTile(R.drawable.transparent );
    }

    public SheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tilePaint=new Paint();
        setBackgroundTile(R.drawable.transparent );
    }

    public SheetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        tilePaint=new Paint();
        setBackgroundTile(R.drawable.transparent );
    }

    public void setBackgroundTile(int id) {
        // Decodes the resource again on every call.
        Bitmap tile=BitmapFactory.decodeResource(getResources(),id);
        tilePaint.setShader(new BitmapShader(tile, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT));
        tileDrawable.invalidateSelf();
        this.setBackground(tileDrawable);
    }

}
