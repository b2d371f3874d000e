package com.cynovio.android.ocr.creditcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynovio.android.ocr.creditcard.CreditCardDetectable;
import com.cynovio.android.ocr.creditcard.recognizer.R;

/**
 * Scan guide view.
 *
 * <p>It switches between the detected and undetected borders when a credit card is detected.</p>
 * <p>View ID: {@code @id/com_cynovio_creditcard_guide_view}</p>
 *
 * @see CreditCardRecognitionCameraPreview#getScanGuideView()
 */
public class CreditCardScanGuideView extends ConstraintLayout implements CreditCardDetectable {
    /**
     * Both border views are looked up only in onAttachedToWindow. Calling setDetected before
     * attach throws IllegalStateException.
     */
    @Nullable
    private View undetectedBorderView;

    @Nullable
    private View detectedBorderView;

    /**
     * Constructor.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CreditCardScanGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    private View requireDetectedBorderView() {
        if (detectedBorderView != null) {
            return detectedBorderView;
        }
        throw new IllegalStateException("DetectedBorderView is null.");
    }

    @NonNull
    private View requireUndetectedBorderView() {
        if (undetectedBorderView != null) {
            return undetectedBorderView;
        }
        throw new IllegalStateException("UndetectedBorderView is null.");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up by fixed ids among this view's children. A layout using this view needs both
        // ids, or setDetected will throw.
        undetectedBorderView = findViewById(R.id.com_cynovio_creditcard_border_undetected);
        detectedBorderView = findViewById(R.id.com_cynovio_creditcard_border_detected);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDetected(boolean detected) {
        // After each call, exactly one of the two borders is visible and the other is GONE.
        if (detected) {
            requireDetectedBorderView().setVisibility(VISIBLE);
            requireUndetectedBorderView().setVisibility(GONE);
        } else {
            requireDetectedBorderView().setVisibility(GONE);
            requireUndetectedBorderView().setVisibility(VISIBLE);
        }
    }
}
