// Plain stand-in for MediaPipe Tasks ErrorListener: told of a live-stream task's errors.
package com.google.mediapipe.tasks.core;

public interface ErrorListener {
    void onError(RuntimeException e);
}
