package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that draws its text outlined (strokeColor, stroke width) under the fill colour, and
 * shrinks the text size until the text fits its box. The size given to setTextSize is the largest
 * size used.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Smallest size the text is shrunk to, in sp.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private int color = Color.BLACK;
    private int strokeColor = Color.WHITE;
    private float stroke = 1f;
    private float maxTextSize;
    private float minTextSize;
    private final TextPaint measurePaint = new TextPaint();

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    /**
     * @param stroke outline width in px
     */
    public void setStroke(float stroke) {
        this.stroke = stroke;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the largest text size; the shown size may be smaller so that the text fits.
     */
    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A new text may need another size even when the view keeps its size.
        requestLayout();
    }

    /**
     * Fits the text size to the box offered by the parent before TextView builds its layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? -1
                : MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? -1
                : MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width > 0 && maxTextSize > 0) {
            float size = fitTextSize(width, height);
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Largest size between minTextSize and maxTextSize at which the text fits, found by bisection.
     * A height below 0 means no height limit.
     */
    private float fitTextSize(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || fits(text, maxTextSize, width, height)) {
            return maxTextSize;
        }
        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        while (high - low > 0.5f) {
            float mid = (low + high) / 2f;
            if (fits(text, mid, width, height)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /**
     * The text fits when no word is wider than the box and the wrapped lines, plus the outline,
     * are not taller than it.
     */
    private boolean fits(CharSequence text, float size, int width, int height) {
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        int available = Math.max(1, (int) (width - stroke));
        for (String word : text.toString().split("\\s+")) {
            if (measurePaint.measureText(word) > available) {
                return false;
            }
        }
        if (height < 0) {
            return true;
        }
        StaticLayout layout = new StaticLayout(text, measurePaint, available, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() + stroke <= height;
    }

    /**
     * Draws the laid-out text twice: outline first, then the fill on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        TextPaint paint = getPaint();
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(strokeColor);
        layout.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        layout.draw(canvas);
        canvas.restore();
    }
}
