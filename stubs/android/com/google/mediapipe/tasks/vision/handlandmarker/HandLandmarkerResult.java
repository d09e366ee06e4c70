// Plain stand-in for MediaPipe Tasks HandLandmarkerResult: per hand its landmarks, world landmarks
// and handedness, with the input's timestamp. Only the members the app calls exist.
package com.google.mediapipe.tasks.vision.handlandmarker;

import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import java.util.List;

public final class HandLandmarkerResult {
    private final List<List<NormalizedLandmark>> landmarks;
    private final List<List<Landmark>> worldLandmarks;
    private final List<List<Category>> handednesses;
    private final long timestampMs;

    HandLandmarkerResult(List<List<NormalizedLandmark>> landmarks, List<List<Landmark>> worldLandmarks,
            List<List<Category>> handednesses, long timestampMs) {
        this.landmarks = landmarks;
        this.worldLandmarks = worldLandmarks;
        this.handednesses = handednesses;
        this.timestampMs = timestampMs;
    }

    public List<List<NormalizedLandmark>> landmarks() {
        return landmarks;
    }

    public List<List<Landmark>> worldLandmarks() {
        return worldLandmarks;
    }

    public List<List<Category>> handednesses() {
        return handednesses;
    }

    public long timestampMs() {
        return timestampMs;
    }
}
