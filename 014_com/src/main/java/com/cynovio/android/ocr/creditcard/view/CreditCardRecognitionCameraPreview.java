/*
 * A layout that hosts the camera preview, a graphic overlay and a scan guide view, and keeps a
 * scan rectangle in image coordinates that matches where the guide sits on screen. init inflates
 * the children and reads the guide id and dim color from attributes, and onAttachedToWindow finds
 * the guide and masks the dim background around it. start gives the overlay the camera's preview
 * size before starting the preview. Each layout pass then runs updateScanGuide, which sizes the
 * guide from the overlay's dimensions and maps its size and offset through the reverse of the
 * overlay's scaler. The scan rectangle stays null until a layout pass finds that scaler ready.
 */
package com.cynovio.android.ocr.creditcard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynovio.android.ocr.CameraSource;
import com.cynovio.android.ocr.CameraSourcePreview;
import com.cynovio.android.ocr.CameraUnavailableException;
import com.cynovio.android.ocr.GraphicOverlay;
import com.cynovio.android.ocr.LensFacing;
import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.Size;
import com.cynovio.android.ocr.creditcard.CreditCardCameraPreview;
import com.cynovio.android.ocr.creditcard.recognizer.R;
import com.cynovio.android.ocr.scaler.Scaler;
import com.cynovio.android.ocr.utils.ResourcesUtils;
import com.cynovio.android.ocr.view.MaskedTransparentView;

import java.io.IOException;
import java.util.Objects;

/**
 * A camera view that supports for scanning credit cards.
 */
public class CreditCardRecognitionCameraPreview extends ConstraintLayout implements CreditCardCameraPreview {
    @NonNull
    private static final String LOG_TAG = "CreditCardRecognitionCameraPreview";

    /**
     * Min width of the scan guide; below it the guide takes the view width minus a margin.
     */
    private static final int MIN_SCAN_WIDTH = 900;
    private static final int MIN_SCAN_HEIGHT = 570;

    /**
     * Credit card ratio of width to height.
     */
    private static final float CARD_ASPECT_RATIO = 1.58f;

    private static final int DEFAULT_SCREEN_WIDTH = 1080;

    /**
     * The share of the overlay width the guide takes before the height cap and the minimum are
     * applied; a 1080-wide overlay gives 900.
     */
    private static final float FOLD_WIDTH_RATIO = 0.8333333f;

    /**
     * ARGB black with alpha 0x99, so partly transparent; used when the guideBackgroundColor
     * attribute is absent.
     */
    private static final int DEFAULT_GUIDE_BACKGROUND_COLOR = 0x99000000;


    @Nullable
    private CameraSourcePreview cameraSourcePreview;

    @Nullable
    private GraphicOverlay graphicOverlay;

    @Nullable
    private View scanGuideView;

    @IdRes
    private int guideViewId;

    @ColorInt
    private int guideBackgroundColor;

    /**
     * 0 is the default and 1 swaps the guide's width and height; updateScanGuide treats any value
     * other than 1 like 0.
     */
    private int scanOrientation = 0;

    /**
     * Holds the guide's rectangle in image coordinates and is reused across layout passes; it is
     * null until updateScanGuide has run with a ready scaler.
     */
    @Nullable
    private Rect scanRect;

    public CreditCardRecognitionCameraPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CreditCardRecognitionCameraPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Inflates into this layout before the findViewById calls below, which would otherwise
        // return null.
        inflate(context, R.layout.com_cynovio_creditcard_camera_preview_layout, this);
        setClipChildren(false);

        cameraSourcePreview = findViewById(R.id.com_cynovio_creditcard_camera_source_preview);
        graphicOverlay = findViewById(R.id.com_cynovio_creditcard_graphic_overlay);

        // defStyleAttr is passed through so that a theme style can also set the guide id and
        // color.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CreditCardRecognitionCameraPreview, defStyleAttr, 0);
        // 0 means the attribute was not set, since no valid resource id is 0.
        guideViewId = a.getResourceId(R.styleable.CreditCardRecognitionCameraPreview_guideView, 0);
        if (guideViewId == 0) {
            // Set the default guide view.
            guideViewId = R.id.com_cynovio_creditcard_guide_view;
        }
        guideBackgroundColor = a.getColor(
                R.styleable.CreditCardRecognitionCameraPreview_guideBackgroundColor, DEFAULT_GUIDE_BACKGROUND_COLOR);
        a.recycle();
    }

    @NonNull
    private CameraSourcePreview requireCameraSourcePreview() {
        return Objects.requireNonNull(cameraSourcePreview);
    }

    private void setUpGraphicOverlay(@NonNull CameraSource cameraSource) {
        Size size = cameraSource.getPreviewSize();
        // The preview size is taken without regard to orientation: the short side becomes the
        // overlay width in portrait, and the long side in landscape. For example, 1920x1080
        // becomes 1080x1920 in portrait.
        int min = Math.min(size.getWidth(), size.getHeight());
        int max = Math.max(size.getWidth(), size.getHeight());
        // Only the front lens marks the image as flipped.
        boolean isImageFlipped = cameraSource.getLensFacing() == LensFacing.FRONT;

        GraphicOverlay graphicOverlay = requireGraphicOverlay();

        if (isPortrait()) {
            graphicOverlay.setImageSourceInfo(min, max, isImageFlipped);
        } else {
            graphicOverlay.setImageSourceInfo(max, min, isImageFlipped);
        }
        graphicOverlay.clear();
    }

    /**
     * Runs on every layout pass, computes the guide size in view pixels, and converts that size
     * and the guide's offset into image coordinates for scanRect.
     */
    private void updateScanGuide() {
        GraphicOverlay graphicOverlay = requireGraphicOverlay();
        Scaler viewToImageScaler = graphicOverlay.getScaler();
        if (viewToImageScaler == null) {
            // The scaler is not ready yet.
            return;
        }
        Scaler scaler = viewToImageScaler.reverse();

        int scanWidth = Math.round(graphicOverlay.getWidth() * FOLD_WIDTH_RATIO);
        // Caps the width at 60% of the overlay height. For example, a 2200x1800 overlay gives 1833
        // by width but 1080 by height, so 1080 is used.
        int maxWidthByHeight = (int) (graphicOverlay.getHeight() * 0.6f);

        if (scanWidth > maxWidthByHeight) {
            Logger.d(LOG_TAG, "Limiting scan width for fold device: " + scanWidth + " -> "
                    + maxWidthByHeight + " (screen: " + graphicOverlay.getWidth()
                    + "x" + graphicOverlay.getHeight() + ")");
            scanWidth = maxWidthByHeight;
        }

        // This step runs after the height cap and stays within it. A 1000-wide overlay gives 833,
        // which is below 900, so the width becomes 960.
        if (scanWidth < MIN_SCAN_WIDTH) {
            scanWidth = Math.min(graphicOverlay.getWidth() - 40, maxWidthByHeight);
        }
        // Height follows the card ratio, so a width of 900 gives round(569.6) = 570.
        int scanHeight = Math.round(scanWidth / CARD_ASPECT_RATIO);
        // Orientation 1 swaps the two sides, so 900x570 becomes 570x900.
        if (scanOrientation == 1) {
            int tmp = scanWidth;
            //noinspection SuspiciousNameCombination
            scanWidth = scanHeight;
            scanHeight = tmp;
        }
        // The cast truncates, so each image size can be up to one pixel below the exact scaled
        // value.
        int scanImageWidth = (int) scaler.scale(scanWidth);
        int scanImageHeight = (int) scaler.scale(scanHeight);
        Logger.d(LOG_TAG, "Scan image size: " + scanImageWidth + " x " + scanImageHeight);

        View scanGuideView = requireScanGuideView();

        int[] location = new int[2];
        int[] scanGuideLocation = new int[2];
        // Window positions of both views give the guide's offset inside this layout, even when the
        // guide is nested below a direct child.
        getLocationInWindow(location);
        scanGuideView.getLocationInWindow(scanGuideLocation);

        int left = scanGuideLocation[0] - location[0];
        int top = scanGuideLocation[1] - location[1];

        float convertedLeft = scaler.translateX(left);
        float convertedTop = scaler.translateY(top);

        // Allocated once and then updated in place on later passes.
        if (scanRect == null) {
            scanRect = new Rect();
        }
        new RectF(convertedLeft, convertedTop, convertedLeft + scanImageWidth, convertedTop + scanImageHeight)
                .round(scanRect);

        // scanRect is refreshed before this check, so it tracks the guide's position even when no
        // resize is needed.
        if (scanGuideView.getWidth() == scanWidth && scanGuideView.getHeight() == scanHeight) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = scanGuideView.getLayoutParams();
        layoutParams.width = scanWidth;
        layoutParams.height = scanHeight;
        // Triggers another layout pass; the size check above ends that cycle once the guide has
        // the new size.
        scanGuideView.requestLayout();
    }

    private boolean isPortrait() {
        return ResourcesUtils.isPortrait(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init never leaves guideViewId at 0, so the lookup always runs, and a view that is not
        // found leaves scanGuideView null.
        if (guideViewId != 0) {
            scanGuideView = findViewById(guideViewId);
        }
        if (scanGuideView != null) {
            scanGuideView.setVisibility(VISIBLE);
        }
        MaskedTransparentView guideBackground = findViewById(R.id.com_cynovio_creditcard_guide_background);
        // The dim background is masked around the guide only when both views exist; otherwise the
        // color from attributes is never applied.
        if (guideBackground != null && scanGuideView != null) {
            guideBackground.setBackgroundColor(guideBackgroundColor);
            guideBackground.setMaskView(scanGuideView);
        }
    }

    public void start(@NonNull CameraSource cameraSource) throws IOException, CameraUnavailableException {
        // The overlay gets this source's preview size and lens before the preview starts.
        setUpGraphicOverlay(cameraSource);

        requireCameraSourcePreview().start(cameraSource);
    }

    public void stop() {
        requireCameraSourcePreview().stop();
    }

    public void release() {
        requireCameraSourcePreview().release();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setScanOrientation(int scanOrientation) {
        // Only the stored value changes here; the guide is resized in updateScanGuide during the
        // layout pass that requestLayout schedules.
        this.scanOrientation = scanOrientation;
        requestLayout();
    }

    public int getScanOrientation() {
        return scanOrientation;
    }

    @Nullable
    public Rect getImageScanRect() {
        // Null before the first layout pass with a ready scaler; the returned Rect is the live
        // instance that later layout passes overwrite.
        return scanRect;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Rect requireImageScanRect() {
        // Throws NullPointerException if no layout pass has produced the rectangle yet.
        return Objects.requireNonNull(scanRect);
    }

    @Nullable
    public GraphicOverlay getGraphicOverlay() {
        return requireGraphicOverlay();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GraphicOverlay requireGraphicOverlay() {
        return Objects.requireNonNull(graphicOverlay);
    }

    @Nullable
    public View getScanGuideView() {
        return requireScanGuideView();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public View requireScanGuideView() {
        return Objects.requireNonNull(scanGuideView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super lays out the children first, so the overlay and guide sizes and positions read in
        // updateScanGuide are current.
        super.onLayout(changed, left, top, right, bottom);

        updateScanGuide();
    }
}
