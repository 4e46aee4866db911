package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that shows an editable copy of a bitmap, fitted and centred through the image matrix.
 * Subclasses draw their strokes into maskCanvas. In pass-through (zoom) mode one finger pans the
 * image and two fingers pinch-zoom it around the gesture focus.
 */
public abstract class DrawingView extends ImageView {

    public enum BrushMode { eraser, repaire, extract, auto }

    /**
     * Zoom limits, relative to the scale that fits the bitmap in the view.
     */
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 10f;

    /**
     * Draws into outputBitmap.
     */
    protected Canvas maskCanvas;
    /**
     * Untouched ARGB_8888 copy of the loaded image, used for the auto colour pick.
     */
    protected Bitmap imageBitmap;
    /**
     * Copy of the loaded image painted back by the repair brush and used to reset the canvas.
     */
    protected Bitmap repairBitmap;
    /**
     * The edited bitmap that is shown and saved.
     */
    public Bitmap outputBitmap;
    /**
     * True in zoom mode: touches move and scale the image instead of drawing.
     */
    protected boolean passThrough = false;
    protected ScaleGestureDetector scaleDetector;
    protected PointF focusPoint = new PointF();

    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private float fitScale = 1f;
    private float lastX;
    private float lastY;
    private String url;

    public DrawingView(Context context) {
        super(context);
        init(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Double-tap-and-drag zoom would fight with the one-finger pan.
        scaleDetector.setQuickScaleEnabled(false);
    }

    public abstract BrushMode getMode();

    /**
     * Makes three ARGB_8888 copies of the bitmap (original, repair source and output) and shows the
     * output copy fitted and centred in the view. The bitmap passed in is not kept.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            imageBitmap = null;
            repairBitmap = null;
            outputBitmap = null;
            maskCanvas = null;
            setImageBitmap(null);
            return;
        }
        imageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        repairBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        outputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        maskCanvas = new Canvas(outputBitmap);
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(outputBitmap);
        fitImage();
    }

    /**
     * Clears the output and draws the given bitmap on it, so the stroke history can be replayed
     * from a clean image.
     */
    public void resetCanvas(Bitmap bitmap) {
        if (outputBitmap == null) {
            return;
        }
        outputBitmap.eraseColor(Color.TRANSPARENT);
        if (bitmap != null) {
            maskCanvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Factor from view pixels to bitmap pixels: 1 / the current image scale, or 1 without a
     * bitmap. For example, a 2000 px wide bitmap fitted into a 1000 px view gives 2.
     */
    public float getApplayScale() {
        if (outputBitmap == null) {
            return 1f;
        }
        float scale = getCurrentScale();
        return scale > 0 ? 1f / scale : 1f;
    }

    /** Remembers where the shown image came from. */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * true => touches pan and zoom the image, false => touches go to the brush.
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        passThrough = zoomEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (outputBitmap != null) {
            fitImage();
        }
    }

    /**
     * Every event feeds the scale detector. A one-finger drag pans only in pass-through mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Continue from the finger that stays down, so the image does not jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (passThrough && event.getPointerCount() == 1 && !scaleDetector.isInProgress()
                        && outputBitmap != null) {
                    displayMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    /**
     * Scales the bitmap to fit inside the view and centres it.
     */
    private void fitImage() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (outputBitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int bitmapWidth = outputBitmap.getWidth();
        int bitmapHeight = outputBitmap.getHeight();
        fitScale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        displayMatrix.setScale(fitScale, fitScale);
        displayMatrix.postTranslate((viewWidth - bitmapWidth * fitScale) / 2f,
                (viewHeight - bitmapHeight * fitScale) / 2f);
        applyMatrix();
    }

    private float getCurrentScale() {
        displayMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    private void applyMatrix() {
        setImageMatrix(displayMatrix);
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            focusPoint.set(detector.getFocusX(), detector.getFocusY());
            if (outputBitmap == null) {
                return true;
            }
            float current = getCurrentScale();
            float target = current * detector.getScaleFactor();
            target = Math.max(fitScale * MIN_ZOOM, Math.min(fitScale * MAX_ZOOM, target));
            if (current > 0) {
                float factor = target / current;
                displayMatrix.postScale(factor, factor, focusPoint.x, focusPoint.y);
                applyMatrix();
            }
            return true;
        }
    }
}
