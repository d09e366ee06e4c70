// Plain stand-in for CameraX ImageAnalysis (camera-core): keeps the analyzer and its executor, which
// get the frames of CameraFrames.feed once bound; no back-pressure. Only the members the app calls exist.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis() {
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        executor = null;
        analyzer = null;
    }

    /** Hands the frame to the analyzer on its executor; false when no analyzer is set. */
    boolean deliver(ImageProxy frame) {
        Executor on;
        Analyzer target;
        synchronized (this) {
            on = executor;
            target = analyzer;
        }
        if (target == null) {
            return false;
        }
        on.execute(() -> target.analyze(frame));
        return true;
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        /**
         * The strategy is ignored; CameraX uses it to choose between dropping frames and blocking
         * the camera while the analyzer holds an image.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
