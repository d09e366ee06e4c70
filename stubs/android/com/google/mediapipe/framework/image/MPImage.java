// Plain stand-in for MediaPipe MPImage, always backed by a Bitmap. Only the members the app calls exist.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class MPImage {
    final Bitmap bitmap;

    MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
