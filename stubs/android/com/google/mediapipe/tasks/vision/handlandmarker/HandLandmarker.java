// Plain stand-in for MediaPipe Tasks HandLandmarker, LIVE_STREAM mode, no model. detectAsync copies the
// pixels at once; the landmarker's own thread finds the bright ones (luma above LUMA_THRESHOLD) and
// reports one hand with all 21 landmarks at their centre (x/width, y/height), or none for a dark image,
// to the result listener in timestamp order; a timestamp that does not increase goes to the error
// listener. close() stops it. Only the members the app calls exist.
package com.google.mediapipe.tasks.vision.handlandmarker;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.framework.image.BitmapExtractor;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler.ResultListener;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class HandLandmarker implements AutoCloseable {
    private static final int LUMA_THRESHOLD = 200;

    private final HandLandmarkerOptions options;
    private final ExecutorService worker;
    private volatile Thread workerThread;
    private volatile boolean closed;
    private long lastTimestampMs = Long.MIN_VALUE;

    private HandLandmarker(HandLandmarkerOptions options) {
        this.options = options;
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "HandLandmarker");
            t.setDaemon(true);
            workerThread = t;
            return t;
        });
    }

    public static HandLandmarker createFromOptions(Context context, HandLandmarkerOptions landmarkerOptions) {
        return new HandLandmarker(landmarkerOptions);
    }

    public synchronized void detectAsync(MPImage image, long timestampMs) {
        if (timestampMs <= lastTimestampMs) {
            RuntimeException e = new RuntimeException("Input timestamp must be monotonically increasing.");
            if (options.errorListener == null) {
                throw e;
            }
            run(() -> options.errorListener.onError(e));
            return;
        }
        lastTimestampMs = timestampMs;
        Bitmap bitmap = BitmapExtractor.extract(image);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        run(() -> options.resultListener.run(detect(pixels, w, h, timestampMs), image));
    }

    /** Waits for the running task; queued ones are dropped. */
    @Override
    public void close() {
        closed = true;
        worker.shutdown();
        if (Thread.currentThread() != workerThread) {
            try {
                worker.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void run(Runnable task) {
        worker.execute(() -> {
            if (!closed) {
                task.run();
            }
        });
    }

    private static HandLandmarkerResult detect(int[] pixels, int w, int h, long timestampMs) {
        long sumX = 0, sumY = 0, sumLuma = 0, count = 0;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int luma = (299 * (c >> 16 & 255) + 587 * (c >> 8 & 255) + 114 * (c & 255)) / 1000;
            if (luma > LUMA_THRESHOLD) {
                sumX += i % w;
                sumY += i / w;
                sumLuma += luma;
                count++;
            }
        }
        if (count == 0) {
            return new HandLandmarkerResult(List.of(), List.of(), List.of(), timestampMs);
        }
        float x = (sumX / (float) count + 0.5f) / w;
        float y = (sumY / (float) count + 0.5f) / h;
        NormalizedLandmark landmark = NormalizedLandmark.create(x, y, 0f);
        // World landmarks take the image to span half a metre, centred on the camera axis.
        Landmark world = Landmark.create((x - 0.5f) * 0.5f, (y - 0.5f) * 0.5f, 0f);
        // Facing the camera, a right hand shows in the image's left half; the score is the spot's
        // mean brightness.
        String side = x < 0.5f ? "Right" : "Left";
        Category handedness = Category.create(sumLuma / (count * 255f), x < 0.5f ? 1 : 0, side, side);
        return new HandLandmarkerResult(List.of(Collections.nCopies(21, landmark)),
                List.of(Collections.nCopies(21, world)), List.of(List.of(handedness)), timestampMs);
    }

    public static final class HandLandmarkerOptions {
        private final ResultListener<HandLandmarkerResult, MPImage> resultListener;
        private final ErrorListener errorListener;

        private HandLandmarkerOptions(Builder b) {
            resultListener = b.resultListener;
            errorListener = b.errorListener;
        }

        public static Builder builder() {
            return new Builder();
        }

        /** Base options, hand count and confidences are not kept: the stand-in scores nothing. */
        public static final class Builder {
            private RunningMode runningMode = RunningMode.IMAGE;
            private ResultListener<HandLandmarkerResult, MPImage> resultListener;
            private ErrorListener errorListener;

            private Builder() {
            }

            public Builder setBaseOptions(BaseOptions value) {
                return this;
            }

            public Builder setNumHands(Integer value) {
                return this;
            }

            public Builder setMinHandDetectionConfidence(Float value) {
                return this;
            }

            public Builder setMinHandPresenceConfidence(Float value) {
                return this;
            }

            public Builder setMinTrackingConfidence(Float value) {
                return this;
            }

            public Builder setResultListener(ResultListener<HandLandmarkerResult, MPImage> value) {
                resultListener = value;
                return this;
            }

            public Builder setErrorListener(ErrorListener value) {
                errorListener = value;
                return this;
            }

            public Builder setRunningMode(RunningMode value) {
                runningMode = value;
                return this;
            }

            public HandLandmarkerOptions build() {
                if (runningMode != RunningMode.LIVE_STREAM || resultListener == null) {
                    throw new IllegalArgumentException("The stand-in serves LIVE_STREAM with a listener only.");
                }
                return new HandLandmarkerOptions(this);
            }
        }
    }
}
