// Stand-in only, no such CameraX class: the front camera of the plain CameraX stand-in. feed(bitmap)
// turns the ARGB bitmap into a YUV_420_888 frame (Y w*h, U and V (w/2)*(h/2), pixel stride 1) and hands
// it as an ImageProxy to the analyzer of each ImageAnalysis bound to a started lifecycle.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CameraFrames {
    private static final Map<ImageAnalysis, LifecycleOwner> BOUND = new LinkedHashMap<>();

    private CameraFrames() {
    }

    /** Delivers one frame; false when no bound ImageAnalysis with an analyzer took it. */
    public static boolean feed(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight(), cw = w / 2, ch = h / 2;
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h], u = new byte[cw * ch], v = new byte[cw * ch];
        for (int i = 0; i < w * h; i++) {
            int c = argb[i];
            y[i] = (byte) clamp((299 * (c >> 16 & 255) + 587 * (c >> 8 & 255) + 114 * (c & 255)) / 1000);
        }
        // BT.601 full-range chroma of each 2x2 block, averaged.
        for (int j = 0; j < ch; j++) {
            for (int i = 0; i < cw; i++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    int c = argb[(2 * j + k / 2) * w + 2 * i + k % 2];
                    r += c >> 16 & 255;
                    g += c >> 8 & 255;
                    b += c & 255;
                }
                u[j * cw + i] = (byte) clamp(128 + (-169 * r - 331 * g + 500 * b) / 4000);
                v[j * cw + i] = (byte) clamp(128 + (500 * r - 419 * g - 81 * b) / 4000);
            }
        }
        boolean delivered = false;
        Map<ImageAnalysis, LifecycleOwner> bound;
        synchronized (BOUND) {
            bound = new LinkedHashMap<>(BOUND);
        }
        for (Map.Entry<ImageAnalysis, LifecycleOwner> e : bound.entrySet()) {
            Lifecycle.State state = e.getValue().getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                // As CameraX does, a destroyed lifecycle unbinds its use cases.
                synchronized (BOUND) {
                    BOUND.remove(e.getKey());
                }
            } else if (state.isAtLeast(Lifecycle.State.STARTED)) {
                delivered |= e.getKey().deliver(new YuvFrame(w, h, y, u, v).proxy);
            }
        }
        return delivered;
    }

    /** For the stand-in ProcessCameraProvider only: binds the ImageAnalysis use cases to owner. */
    public static void bind(LifecycleOwner owner, UseCase... useCases) {
        synchronized (BOUND) {
            for (UseCase useCase : useCases) {
                if (useCase instanceof ImageAnalysis) {
                    BOUND.put((ImageAnalysis) useCase, owner);
                }
            }
        }
    }

    /** For the stand-in ProcessCameraProvider only: unbinds every use case. */
    public static void unbindAll() {
        synchronized (BOUND) {
            BOUND.clear();
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static final class YuvPlane extends Image.Plane implements ImageProxy.PlaneProxy {
        private final ByteBuffer buffer;
        private final int rowStride;

        YuvPlane(byte[] data, int rowStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    private static final class YuvFrame extends Image {
        private final int width, height;
        private final long timestamp = System.nanoTime();
        private final YuvPlane[] planes;
        final ImageProxy proxy = new ImageProxy() {
            @Override
            public void close() {
                YuvFrame.this.close();
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public PlaneProxy[] getPlanes() {
                return planes;
            }

            @Override
            public Image getImage() {
                return YuvFrame.this;
            }
        };

        YuvFrame(int width, int height, byte[] y, byte[] u, byte[] v) {
            this.width = width;
            this.height = height;
            planes = new YuvPlane[] {new YuvPlane(y, width), new YuvPlane(u, width / 2), new YuvPlane(v, width / 2)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public YuvPlane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            // Heap buffers: nothing to release.
        }
    }
}
