/*
 * Stacks one SecureTextView per SecureString vertically, styling each new child from fields set by
 * XML attributes or the setters. The style is copied into a child only when addTextView creates
 * it, so setters must run before the texts are added. Measuring makes the group as wide as its
 * widest child, capped by the available width. Its height is the children's wrapped heights added
 * up, with each child wrapping its characters at the group's width.
 */
package com.cynovio.android.ocr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.ui.R;

public class SecureTextGroup extends LinearLayout {

    /**
     * Text size defaults are in sp, the unit TextView.setTextSize expects.
     */
    private static final float DEFAULT_TEXT_SIZE = 14f;
    private static final float DEFAULT_LETTER_SPACING = 0.0f;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final int DEFAULT_TEXT_STYLE = Typeface.NORMAL;

    private float textSize = DEFAULT_TEXT_SIZE;
    private float letterSpacing = DEFAULT_LETTER_SPACING;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textStyle = DEFAULT_TEXT_STYLE;
    @Nullable
    private Typeface typeface = null;

    public SecureTextGroup(@NonNull Context context) {
        this(context, null);
    }

    public SecureTextGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecureTextGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        // Always vertical, whether or not attributes are given.
        setOrientation(LinearLayout.VERTICAL);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SecureTextGroup);
            try {
                // The dimension comes back in pixels and is turned back into sp, for example 42 px
                // at scaledDensity 3 gives 14. Zero means the attribute is absent, and the default
                // stays.
                int textSize = ta.getDimensionPixelSize(R.styleable.SecureTextGroup_com_cynovio_text_size, 0);
                if (textSize != 0) {
                    this.textSize = textSize / getResources().getDisplayMetrics().scaledDensity;
                }

                this.textColor = ta.getColor(R.styleable.SecureTextGroup_com_cynovio_text_color, DEFAULT_TEXT_COLOR);
                this.textStyle = ta.getInt(R.styleable.SecureTextGroup_com_cynovio_text_style, DEFAULT_TEXT_STYLE);
                this.letterSpacing = ta.getFloat(R.styleable.SecureTextGroup_com_cynovio_letter_spacing, DEFAULT_LETTER_SPACING);
            } finally {
                // Recycled even if reading throws, as TypedArray requires.
                ta.recycle();
            }
        }
    }

    /**
     * 자식 뷰의 가로 길이를 측정한다.
     *
     * @return 가장 넓은 자식 뷰의 가로 길이.
     */
    private int measureTotalWidth(int maxWidth) {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be a SecureTextView, which addTextView ensures; any other child
            // added directly makes this cast fail.
            SecureTextView child = (SecureTextView) getChildAt(i);
            width = Math.max(width, child.measureContentWidth(maxWidth));
        }
        // The result never exceeds maxWidth. For example, children of 80 and 60 under maxWidth 100
        // give 80.
        return Math.min(width, maxWidth);
    }

    /**
     * 자식 뷰의 세로 길이를 측정한다.
     *
     * @param parentWidth 부모 뷰의 가로 길이.
     * @return 모든 자식 뷰의 세로 길이 합.
     */
    private int measureTotalHeight(int parentWidth) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            SecureTextView child = (SecureTextView) getChildAt(i);
            // Each child reports its height after wrapping its characters at parentWidth.
            height += child.measureContentHeight(parentWidth);
        }
        return height;
    }

    public void addTextView(@Nullable SecureString text) {
        // A null text adds nothing and is not reported.
        if (text == null) {
            return;
        }

        // The current style is copied into the child, so later setter calls do not restyle it.
        SecureTextView textView = new SecureTextView(getContext(), this.textSize, this.textColor, this.textStyle, this.letterSpacing);
        // The typeface is applied separately because the style constructor takes none; while it is
        // null the child keeps its default.
        if (this.typeface != null) {
            textView.setTypefaceStyle(this.typeface, this.textStyle);
        }
        textView.setText(text);
        addView(textView);
    }

    public void addTextViews(@Nullable SecureString[] texts) {
        if (texts == null) {
            return;
        }

        // Null entries are skipped by addTextView.
        for (SecureString text : texts) {
            addTextView(text);
        }
    }

    /**
     * Like the other setters, this affects only children added afterwards.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTypefaceStyle(@Nullable Typeface typeface, int style) {
        this.typeface = typeface;
        this.textStyle = style;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured first so that measureTotalWidth and measureTotalHeight can read
        // their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int contentWidth = 0;
        int contentHeight;

        if (widthMode == View.MeasureSpec.EXACTLY) {
            contentWidth = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            contentWidth = measureTotalWidth(widthSize);
        } else if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            // With no limit the widest child is used as is.
            contentWidth = measureTotalWidth(Integer.MAX_VALUE);
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            contentHeight = heightSize;
        } else {
            // Heights are measured at the width just chosen so the wrapping matches it. In AT_MOST
            // mode heightSize is not applied as a cap. For example, two children that each wrap
            // into two 20 px rows give 80.
            contentHeight = measureTotalHeight(contentWidth);
        }

        setMeasuredDimension(contentWidth, contentHeight);
    }
}
