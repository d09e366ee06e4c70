// Plain stand-in for CameraX Camera (camera-core), what bindToLifecycle returns. Only the members the
// app calls exist (none).
package androidx.camera.core;

public interface Camera {
}
