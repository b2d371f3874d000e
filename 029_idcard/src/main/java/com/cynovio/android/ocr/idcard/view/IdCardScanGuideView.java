package com.cynovio.android.ocr.idcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynovio.android.ocr.OcrDetectable;
import com.cynovio.android.ocr.idcard.recognizer.R;

/**
 * Scan guide view.
 *
 * <p>It switches between the detected and undetected borders when an ID card is detected.</p>
 * <p>View ID: {@code @id/com_cynovio_idcard_guide_view}</p>
 */
public class IdCardScanGuideView extends ConstraintLayout implements OcrDetectable {

    /**
     * Both border views are looked up in onAttachedToWindow.
     */
    @Nullable
    private View undetectedBorderView;

    @Nullable
    private View detectedBorderView;

    public IdCardScanGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        undetectedBorderView = findViewById(R.id.com_cynovio_idcard_border_undetected);
        detectedBorderView = findViewById(R.id.com_cynovio_idcard_border_detected);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDetected(boolean detected) {
        if (detectedBorderView == null || undetectedBorderView == null) {
            throw new IllegalStateException("Border views are not attached.");
        }
        // After each call, exactly one of the two borders is visible.
        detectedBorderView.setVisibility(detected ? VISIBLE : GONE);
        undetectedBorderView.setVisibility(detected ? GONE : VISIBLE);
    }
}
