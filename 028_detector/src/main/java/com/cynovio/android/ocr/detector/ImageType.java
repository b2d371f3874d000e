/*
 * Packs an element depth and a channel count into one int type code, and defines 8-bit types with
 * one to four channels.
 */
package com.cynovio.android.ocr.detector;

class ImageType {
    private static final int CHANNEL_SHIFT = 3;
    private static final int CHANNELS_MAX = 512;
    private static final int DEPTH_MAX = 8;

    public static final int TYPE_8UC1 = makeType(0, 1);
    public static final int TYPE_8UC2 = makeType(0, 2);
    public static final int TYPE_8UC3 = makeType(0, 3);
    public static final int TYPE_8UC4 = makeType(0, 4);

    private static int makeType(int depth, int channels) {
        if (channels <= 0 || channels >= CHANNELS_MAX)
            throw new UnsupportedOperationException("Channels count should be 1.." + (CHANNELS_MAX - 1));
        if (depth < 0 || depth >= DEPTH_MAX)
            throw new UnsupportedOperationException("Data type depth should be 0..7");
        // Depth fills the low three bits and channels minus one the bits above, so TYPE_8UC3 is 0
        // + (2 << 3) = 16.
        return (depth & (DEPTH_MAX - 1)) + ((channels - 1) << CHANNEL_SHIFT);
    }
}
