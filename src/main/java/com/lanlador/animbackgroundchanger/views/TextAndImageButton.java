/*
 * A compound button that inflates custom_button into itself and shows an icon above a label. It
 * swaps between two icon resources for its selection state and can rotate an inner container. XML
 * attributes override the default icons, text, text color and icon tint.
 */
package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.R;

public class TextAndImageButton extends ConstraintLayout{

    private ImageView iconView;
    private TextView labelView;
    /**
     * These default icons are shown only after setSelection, or when attributes are given.
     */
    private int unselectedIconRes=R.drawable.ic_emoji_select;
    private int selectedIconRes=R.drawable.ic_auto_select;
    private String text="";
    private int textColor=Color.BLACK;
    private ViewGroup rotatingContainer;

    private boolean selected=false;

    public TextAndImageButton(Context context) {
        super(context);
        init(null);
    }

    public TextAndImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextAndImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.custom_button, this);
        iconView = findViewById(R.id.imgToolIcon);
        labelView = findViewById(R.id.txtTool);
        // The rotation target used by setOrientation.
        rotatingContainer=findViewById(R.id.orintationcontrol);
        // Without attributes, the icon and label keep whatever the inflated layout sets.
        if (attrs != null) {
            // Each value is read only when present, so the defaults hold otherwise.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextAndImageButton);
            // unselected icon
            if(a.hasValue(R.styleable.TextAndImageButton_tib_unselectedIcon))
            unselectedIconRes=a.getResourceId(R.styleable.TextAndImageButton_tib_unselectedIcon,-1);
            // selected icon
            if(a.hasValue(R.styleable.TextAndImageButton_tib_selectedIcon))
            selectedIconRes=a.getResourceId(R.styleable.TextAndImageButton_tib_selectedIcon,-1);
            // label text
            if(a.hasValue(R.styleable.TextAndImageButton_tib_text))
            text=a.getString(R.styleable.TextAndImageButton_tib_text);
            // label text color
            if(a.hasValue(R.styleable.TextAndImageButton_tib_textColor))
            textColor=a.getColor(R.styleable.TextAndImageButton_tib_textColor,textColor);
            // icon tint
            if(a.hasValue(R.styleable.TextAndImageButton_tib_iconTint)) {
                // If the tint cannot be read as a color, the label color is used. SRC_IN recolors
                // the icon while keeping its alpha.
                int color = a.getColor(R.styleable.TextAndImageButton_tib_iconTint, textColor);
                iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            // Must be recycled after the last read.
            a.recycle();
            iconView.setImageResource(unselectedIconRes);
            labelView.setText(text);
            labelView.setTextColor(textColor);
        }
    }

    public void setSelection(boolean selection){
        selected=selection;
        // The icon changes but the label does not.
        iconView.setImageResource(selected?selectedIconRes:unselectedIconRes);
    }

    public boolean getSelection() {
        return selected;
    }

    public String getText() {
        return text;
    }

    public void setOrientation(float orientation){
        // Animates over 100 ms to an absolute angle, not by adding to the current rotation.
        rotatingContainer.animate().rotation(orientation).setDuration(100).start();
    }
}
