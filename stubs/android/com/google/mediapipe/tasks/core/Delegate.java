// Plain stand-in for MediaPipe Tasks Delegate; the stand-in runs no model, so it changes nothing.
package com.google.mediapipe.tasks.core;

public enum Delegate {
    CPU,
    GPU,
}
