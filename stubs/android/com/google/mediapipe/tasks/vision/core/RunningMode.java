// Plain stand-in for MediaPipe Tasks RunningMode; the stand-in HandLandmarker serves LIVE_STREAM only.
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode {
    IMAGE,
    VIDEO,
    LIVE_STREAM
}
