// Plain stand-in for CameraX UseCase (camera-core), the base of ImageAnalysis. Only the members the
// app calls exist (none).
package androidx.camera.core;

public abstract class UseCase {
    UseCase() {
    }
}
