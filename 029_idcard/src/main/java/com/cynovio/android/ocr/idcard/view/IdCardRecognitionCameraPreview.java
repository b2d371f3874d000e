package com.cynovio.android.ocr.idcard.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynovio.android.ocr.CameraSource;
import com.cynovio.android.ocr.CameraSourcePreview;
import com.cynovio.android.ocr.CameraUnavailableException;
import com.cynovio.android.ocr.GraphicOverlay;
import com.cynovio.android.ocr.LensFacing;
import com.cynovio.android.ocr.Size;
import com.cynovio.android.ocr.idcard.recognizer.R;
import com.cynovio.android.ocr.scaler.Scaler;
import com.cynovio.android.ocr.utils.ResourcesUtils;
import com.cynovio.android.ocr.view.MaskedTransparentView;
import com.cynovio.android.ocr.view.OcrCameraPreview;

import java.io.IOException;
import java.util.Objects;

/**
 * A camera view that supports for scanning ID cards.
 *
 * <p>The scan guide is the child with id {@code @id/com_cynovio_idcard_guide_view}.</p>
 */
public class IdCardRecognitionCameraPreview extends ConstraintLayout implements OcrCameraPreview {

    /**
     * ID card (ID-1) ratio of width to height.
     */
    private static final float CARD_ASPECT_RATIO = 1.58f;

    /**
     * Share of the overlay width used for the scan guide.
     */
    private static final float SCAN_WIDTH_RATIO = 0.8333333f;

    /**
     * Alpha 0x99 over black, giving a translucent dark mask around the guide.
     */
    private static final int GUIDE_BACKGROUND_COLOR = 0x99000000;

    @Nullable
    private CameraSourcePreview cameraSourcePreview;

    @Nullable
    private GraphicOverlay graphicOverlay;

    @Nullable
    private View scanGuideView;

    @Nullable
    private Rect scanRect;

    public IdCardRecognitionCameraPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.com_cynovio_idcard_camera_preview_layout, this);
        setClipChildren(false);

        cameraSourcePreview = findViewById(R.id.com_cynovio_idcard_camera_source_preview);
        graphicOverlay = findViewById(R.id.com_cynovio_idcard_graphic_overlay);
    }

    @NonNull
    private CameraSourcePreview requireCameraSourcePreview() {
        return Objects.requireNonNull(cameraSourcePreview);
    }

    private void setUpGraphicOverlay(@NonNull CameraSource cameraSource) {
        Size size = cameraSource.getPreviewSize();
        int min = Math.min(size.getWidth(), size.getHeight());
        int max = Math.max(size.getWidth(), size.getHeight());
        boolean isImageFlipped = cameraSource.getLensFacing() == LensFacing.FRONT;

        // The overlay gets the short side as width in portrait and the long side in landscape.
        if (ResourcesUtils.isPortrait(getContext())) {
            requireGraphicOverlay().setImageSourceInfo(min, max, isImageFlipped);
        } else {
            requireGraphicOverlay().setImageSourceInfo(max, min, isImageFlipped);
        }
        requireGraphicOverlay().clear();
    }

    /* Sizes the guide to the card ratio and maps its place into image coordinates (scanRect). */
    private void updateScanGuide() {
        GraphicOverlay graphicOverlay = requireGraphicOverlay();
        Scaler viewToImageScaler = graphicOverlay.getScaler();
        if (viewToImageScaler == null || scanGuideView == null) {
            // The scaler is not ready yet.
            return;
        }
        Scaler scaler = viewToImageScaler.reverse();

        // The guide width is capped at 60% of the overlay height (landscape, fold devices).
        int scanWidth = Math.min(Math.round(graphicOverlay.getWidth() * SCAN_WIDTH_RATIO),
                (int) (graphicOverlay.getHeight() * 0.6f));
        int scanHeight = Math.round(scanWidth / CARD_ASPECT_RATIO);

        int[] location = new int[2];
        int[] scanGuideLocation = new int[2];
        getLocationInWindow(location);
        scanGuideView.getLocationInWindow(scanGuideLocation);

        float left = scaler.translateX(scanGuideLocation[0] - location[0]);
        float top = scaler.translateY(scanGuideLocation[1] - location[1]);

        if (scanRect == null) {
            scanRect = new Rect();
        }
        new RectF(left, top, left + scaler.scale(scanWidth), top + scaler.scale(scanHeight)).round(scanRect);

        // Returning when the size already matches stops requestLayout from re-triggering onLayout.
        if (scanGuideView.getWidth() == scanWidth && scanGuideView.getHeight() == scanHeight) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = scanGuideView.getLayoutParams();
        layoutParams.width = scanWidth;
        layoutParams.height = scanHeight;
        scanGuideView.requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scanGuideView = findViewById(R.id.com_cynovio_idcard_guide_view);
        MaskedTransparentView guideBackground = findViewById(R.id.com_cynovio_idcard_guide_background);
        if (scanGuideView != null) {
            scanGuideView.setVisibility(VISIBLE);
            guideBackground.setBackgroundColor(GUIDE_BACKGROUND_COLOR);
            guideBackground.setMaskView(scanGuideView);
        }
    }

    @Override
    public void start(@NonNull CameraSource cameraSource) throws IOException, CameraUnavailableException {
        // The overlay must know the image size before the preview starts delivering frames to it.
        setUpGraphicOverlay(cameraSource);

        requireCameraSourcePreview().start(cameraSource);
    }

    @Override
    public void stop() {
        requireCameraSourcePreview().stop();
    }

    @Override
    public void release() {
        requireCameraSourcePreview().release();
    }

    @Nullable
    @Override
    public Rect getImageScanRect() {
        return scanRect;
    }

    @NonNull
    @Override
    public Rect requireImageScanRect() {
        return Objects.requireNonNull(scanRect);
    }

    @Nullable
    @Override
    public GraphicOverlay getGraphicOverlay() {
        return graphicOverlay;
    }

    @NonNull
    @Override
    public GraphicOverlay requireGraphicOverlay() {
        return Objects.requireNonNull(graphicOverlay);
    }

    @Nullable
    @Override
    public View getScanGuideView() {
        return scanGuideView;
    }

    @NonNull
    @Override
    public View requireScanGuideView() {
        return Objects.requireNonNull(scanGuideView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The guide and scanRect are recomputed on every layout pass.
        updateScanGuide();
    }
}
