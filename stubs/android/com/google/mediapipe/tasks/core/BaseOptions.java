// Plain stand-in for MediaPipe Tasks BaseOptions; the stand-in loads no model, so nothing is kept.
// Only the members the app calls exist.
package com.google.mediapipe.tasks.core;

public final class BaseOptions {
    private BaseOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setModelAssetPath(String value) {
            return this;
        }

        public Builder setDelegate(Delegate delegate) {
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions();
        }
    }
}
