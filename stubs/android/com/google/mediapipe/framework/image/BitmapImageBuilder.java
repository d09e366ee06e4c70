// Plain stand-in for MediaPipe BitmapImageBuilder: wraps a Bitmap (not copied) in an MPImage. Only
// the members the app calls exist.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class BitmapImageBuilder {
    private final Bitmap bitmap;

    public BitmapImageBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public MPImage build() {
        return new MPImage(bitmap);
    }
}
