// Plain stand-in for CameraX CameraSelector (camera-core); the stand-in device has only the front
// camera. Only the members the app calls exist.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
