// Plain stand-in for MediaPipe BitmapExtractor: the Bitmap behind an MPImage, read by the stand-in
// HandLandmarker.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public final class BitmapExtractor {
    private BitmapExtractor() {
    }

    public static Bitmap extract(MPImage image) {
        return image.bitmap;
    }
}
