package com.cynovio.android.ocr;

/**
 * Frame meta data.
 */
public class FrameMetaData {
    /**
     * Stored exactly as given; nothing here swaps width and height for rotation or checks their
     * range.
     */
    private final int width;
    private final int height;
    /**
     * Any int is accepted; no range is enforced.
     */
    private final int rotation;

    /**
     * Constructor.
     *
     * @param width     frame width
     * @param height    frame height
     * @param rotation  frame rotation
     */
    public FrameMetaData(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Gets frame width
     *
     * @return frame width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Gets frame height.
     *
     * @return frame height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets frame rotation.
     *
     * @return frame rotation.
     */
    public int getRotation() {
        return rotation;
    }
}
