/*
 * Robolectric shadow for YuvImage.compressToJpeg. It converts the NV21 pixels inside the rectangle
 * to ARGB one pixel at a time, then lets Bitmap.compress write the JPEG at the requested quality.
 * Any other format fails the require with IllegalArgumentException. Row strides come from the
 * YuvImage itself, so rows padded beyond the width are read correctly.
 */
package com.alridex.slimefluids.starts

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * The host's part that Robolectric leaves out: YuvImage.compressToJpeg of an NV21 image. The
 * rectangle's pixels are turned to ARGB (BT.601 full range, as camera frames are) and written by
 * Bitmap.compress as a real JPEG. Runs and tests only; the app gets no shadow.
 */
@Implements(YuvImage::class)
class ShadowYuvImage {
    @RealObject
    private lateinit var real: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        require(real.yuvFormat == ImageFormat.NV21) { "only NV21 is converted" }
        val data = real.yuvData
        // For NV21 the strides array holds the Y row stride, then the row stride of the
        // interleaved VU plane; that plane starts right after height full Y rows.
        val (yStride, vuStride) = real.strides
        val vuStart = yStride * real.height
        val pixels = IntArray(rectangle.width() * rectangle.height())
        for (row in 0 until rectangle.height()) {
            val y = rectangle.top + row
            for (col in 0 until rectangle.width()) {
                val x = rectangle.left + col
                val luma = data[y * yStride + x].toInt() and 255
                // Each VU pair serves a 2x2 block: pixel (5, 3) reads the pair at VU row 1, byte
                // offset 4. V comes first in NV21.
                val vu = vuStart + (y / 2) * vuStride + (x / 2) * 2
                val v = (data[vu].toInt() and 255) - 128
                val u = (data[vu + 1].toInt() and 255) - 128
                // Example: luma 200 with both chroma bytes at 128 gives grey 200, 200, 200; a
                // stored V of 228 adds 140.2 to red, which is clamped to 255.
                pixels[row * rectangle.width() + col] = Color.rgb(
                    (luma + 1.402f * v).toInt().coerceIn(0, 255),
                    (luma - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255),
                    (luma + 1.772f * u).toInt().coerceIn(0, 255)
                )
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
        val written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        bitmap.recycle()
        return written
    }
}
