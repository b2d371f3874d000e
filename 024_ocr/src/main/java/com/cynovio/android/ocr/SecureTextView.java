/*
 * Shows a SecureString as single-character TextViews that flow left to right and wrap onto new
 * rows when the width runs out. Style fields come from XML attributes, the setters or the style
 * constructor. They are applied only when setText builds the character views, so style must be set
 * before the text. onMeasure and measureContentHeight compute the same row breaks that onLayout
 * uses to place the children. SecureTextGroup calls the two package-private measure methods to
 * size its children.
 */
package com.cynovio.android.ocr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.ui.R;

public class SecureTextView extends RelativeLayout {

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

    public SecureTextView(@NonNull Context context) {
        super(context);
        readAttributes(null);
    }

    public SecureTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SecureTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Reads no attributes; typeface stays null until setTypefaceStyle is called.
     */
    public SecureTextView(@NonNull Context context, float textSize, int textColor, int textStyle, float letterSpacing) {
        super(context, null, 0);
        this.textSize = textSize;
        this.textColor = textColor;
        this.textStyle = textStyle;
        this.letterSpacing = letterSpacing;
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SecureTextView);
            try {
                int textSize = ta.getDimensionPixelSize(R.styleable.SecureTextView_com_cynovio_text_size, 0);
                if (textSize != 0) {
                    // Pixels are turned back into sp, for example 28 px at scaledDensity 2 gives
                    // 14. Zero means unset, and the default stays.
                    this.textSize = textSize / getResources().getDisplayMetrics().scaledDensity;
                }

                this.textColor = ta.getColor(R.styleable.SecureTextView_com_cynovio_text_color, DEFAULT_TEXT_COLOR);
                this.textStyle = ta.getInt(R.styleable.SecureTextView_com_cynovio_text_style, DEFAULT_TEXT_STYLE);
                this.letterSpacing = ta.getFloat(R.styleable.SecureTextView_com_cynovio_letter_spacing, DEFAULT_LETTER_SPACING);
            } finally {
                ta.recycle();
            }
        }
    }

    private void addCharView(@Nullable String text) {
        // WRAP_CONTENT lets each character view take the size of its own glyph.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(createCharView(text), lp);
    }

    @NonNull
    private TextView createCharView(@Nullable String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        // With a null typeface TextView falls back to the default family in textStyle.
        textView.setTypeface(typeface, textStyle);
        textView.setLetterSpacing(letterSpacing);
        return textView;
    }

    public void setText(@Nullable SecureString text) {
        // Old character views are dropped first, so null or empty text leaves the view empty.
        this.removeAllViews();
        if (text == null || text.isEmpty()) {
            return;
        }

        for (int i = 0; i < text.length(); i++) {
            // Each char gets its own TextView, read one at a time through charAt.
            addCharView(String.valueOf(text.charAt(i)));
        }
    }

    /**
     * These setters change only views that a later setText call creates.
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

    public void setLetterSpacing(@Nullable float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout's own placement is replaced by the child.layout calls below.
        super.onLayout(changed, l, t, r, b);
        // Rows wrap at this view's own width; child coordinates are relative to this view.
        final int maxWidth = r - l;

        int curWidth = 0;   // 현재 가로길이
        int curHeight = 0;  // 현재 세로길이
        int maxHeight = 0;  // 한 줄에서의 최대 세로길이

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            // 자식의 크기를 파악한다
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // A child that would cross the right edge starts a new row below the tallest child of
            // the current row. For example, with width 100 and three 40 px children, the third
            // goes to left 0 and top equal to the first row's height. A child wider than the whole
            // row is still placed, past the edge.
            if (curWidth + width > maxWidth) {
                curWidth = 0;
                curHeight += maxHeight;
                maxHeight = 0;
            }

            int left = curWidth;
            int top = curHeight;
            int right = curWidth + width;
            int bottom = curHeight + height;

            // 자식 뷰 배치
            child.layout(left, top, right, bottom);

            // 현재 위치를 셋팅한다.
            curWidth += width;
            maxHeight = Math.max(maxHeight, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size RelativeLayout computes here is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Character views must be measured before their sizes are summed below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int contentWidth = 0;
        int contentHeight = 0;

        if (widthMode == View.MeasureSpec.EXACTLY) {
            contentWidth = widthSize;
        } else {
            // UNSPECIFIED removes the cap on the summed width.
            contentWidth = measureContentWidth(widthMode == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize);
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            contentHeight = heightSize;
        } else {
            // Height is computed at the width just chosen, so its rows follow the same breaks
            // onLayout makes at that width.
            contentHeight = measureContentHeight(contentWidth);
        }

        setMeasuredDimension(contentWidth, contentHeight);
    }

    int measureContentWidth(int maxWidth) {
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            contentWidth += child.getMeasuredWidth();
        }
        // All characters are summed as one row and then capped, for example ten 12 px characters
        // under a 100 px limit give 100, not 120.
        return Math.min(contentWidth, maxWidth);
    }

    int measureContentHeight(int maxWidth) {
        int contentHeight = 0;
        int curWidth = 0;
        int curMaxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // This break rule must match the one in onLayout, or the measured height will not fit
            // the placed rows.
            if (curWidth + width > maxWidth) {
                curWidth = 0;
                contentHeight += curMaxHeight;
                curMaxHeight = 0;
            }
            curWidth += width;
            curMaxHeight = Math.max(curMaxHeight, height);
        }
        // The last row is added here because no later child closes it. With maxWidth 100 and three
        // 40 px children 20 px tall this gives 40; with no children it gives 0.
        contentHeight += curMaxHeight;
        return contentHeight;
    }
}
