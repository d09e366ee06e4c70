// Plain stand-in for MediaPipe Tasks NormalizedLandmark: x and y from 0 to 1 across the image. Only
// the members the app and the stand-in HandLandmarker use exist.
package com.google.mediapipe.tasks.components.containers;

public final class NormalizedLandmark {
    private final float x, y, z;

    private NormalizedLandmark(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static NormalizedLandmark create(float x, float y, float z) {
        return new NormalizedLandmark(x, y, z);
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float z() {
        return z;
    }
}
