// Plain stand-in for CameraX ProcessCameraProvider (camera-lifecycle): binds ImageAnalysis to a
// lifecycle so that it gets the frames of CameraFrames.feed (no real camera). Only the members the app
// calls exist.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraFrames;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /** The provider is ready at once: a completed future. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    /** The selector is not consulted: the stand-in device has only the front camera. */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector, UseCase... useCases) {
        // No checks here: CameraX throws IllegalStateException off the main thread, or for a use
        // case already bound elsewhere, whereas this put moves the ImageAnalysis to the new owner.
        CameraFrames.bind(owner, useCases);
        return new Camera() {
        };
    }

    public void unbindAll() {
        CameraFrames.unbindAll();
    }
}
