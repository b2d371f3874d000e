/*
 * Snapshots a camera2 YUV_420_888 Image into YuvPlanes by deep-copying each plane's buffer with
 * its row and pixel strides, so the result is independent of the Image's own buffers.
 */
package com.cynovio.android.ocr.camera2

import android.graphics.ImageFormat
import android.media.Image
import com.cynovio.android.ocr.image.YuvPlanes
import java.nio.ByteBuffer

internal fun ByteBuffer.copy(): ByteBuffer {
    val buffer = if (this.isDirect)
        ByteBuffer.allocateDirect(this.capacity())
    else
        ByteBuffer.allocate(this.capacity())

    // Rewinding makes put copy from position 0 up to the source limit, not from wherever the
    // position stood.
    this.rewind()
    buffer.put(this)

    // The source is left at position 0, not its old position; flip makes the copy readable from 0
    // to the copied length.
    this.rewind()
    buffer.flip()
    return buffer
}

internal fun Image.yuvPlanes(): YuvPlanes {
    if (format != ImageFormat.YUV_420_888 || planes.size != 3) {
        throw IllegalStateException("This is not YUV_420_888 image.")
    }

    // YUV_420_888 orders its planes as Y, U, V.
    val y = planes[0]
    val u = planes[1]
    val v = planes[2]

    return YuvPlanes(
            y.buffer.copy(),
            u.buffer.copy(),
            v.buffer.copy(),

            y.rowStride,
            u.rowStride,
            v.rowStride,

            y.pixelStride,
            u.pixelStride,
            v.pixelStride
    )
}
