package com.cynovio.android.ocr;

/**
 * A camera focus event.
 */
public class CameraAutoFocus {
    /**
     * Fixed at construction, so each focus state is reported as a new instance.
     */
    private final boolean moving;

    /**
     * Constructor
     *
     * @param moving true if the camera is focusing
     */
    public CameraAutoFocus(boolean moving) {
        this.moving = moving;
    }

    /**
     * Whether the camera is moving focus.
     *
     * @return true if the camera is focusing
     */
    public boolean isMoving() {
        return moving;
    }
}
