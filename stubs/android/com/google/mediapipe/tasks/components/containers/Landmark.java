// Plain stand-in for MediaPipe Tasks Landmark: a world landmark in metres. Only the members the app
// and the stand-in HandLandmarker use exist.
package com.google.mediapipe.tasks.components.containers;

public final class Landmark {
    private final float x, y, z;

    private Landmark(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Landmark create(float x, float y, float z) {
        return new Landmark(x, y, z);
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
