package com.alridex.slimefluids.models_init

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import androidx.camera.core.ImageProxy
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.nio.ByteBuffer
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Owns the live-stream hand landmarker, gates camera frames into it, and turns its results into
 * two smoothed hand pointers.
 */
class CustomModelInitialize(
    private val mContext: Context,
    private val customModelWidth: Int,
    private val customModelHeight: Int,
    private val imageRotationDegrees: Int,
    private val imageRestoreRotationDegrees: Int,
    private var delegateType: Int = HandLandmarkerHelper.DELEGATE_CPU,
    private var currentModel: Int = HandLandmarkerHelper.MODEL_HANDS_TRACKING
) {
    private var handLandmarkerHelper: HandLandmarkerHelper? = null
    private var byteBuffer: ByteBuffer? = null
    private var textureData: ByteBuffer? = null
    private var maskBitmap: Bitmap? = null

    private var clean = false

    private val colorMap = intArrayOf(
        0x00000000, // Background
        0xFFFF0000.toInt(), // Red
        0xFF00FF00.toInt(), // Green
        0xFF0000FF.toInt(), // Blue
        0xFFFFFF00.toInt(), // Yellow
        0xFFFF00FF.toInt()  // Magenta
    )

    private var isModelReady = false
    private var readyForNewImage = true

    private var isTextureDataReady = false

    private var lastProcessedTimestamp = System.currentTimeMillis()
    private val lock = Any()


    var firstHandPointer = HandPointer()

    var secondHandPointer = HandPointer()
    /**
     * Both start at construction time, so each pointer's first update measures its time step from
     * when this object was created.
     */
    private var lastUpdateTimeP1: Long = SystemClock.elapsedRealtime()
    private var lastUpdateTimeP2: Long = SystemClock.elapsedRealtime()

    companion object {
        private const val TAG = "CustomModelInitialize"
        // This lives in the companion object, so every instance shares it. Each frame resets it to
        // 0.
        private var MIN_FRAME_INTERVAL = 0
    }

    // if hand is out of view set boolean
    var handOutOfView = true

    private val job: CompletableJob = Job()
    private val coroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Holding the lock across release and rebuild keeps processImage from running between them.
     * The nested synchronized calls are fine because the JVM monitor is reentrant.
     */
    fun changeDelegateType(newDelegateType: Int) {
        synchronized(lock) {
            cleanup()
            delegateType = newDelegateType
            reinitializeHandLandmarkerHelper()
        }
    }

    private fun reinitializeHandLandmarkerHelper() {
        synchronized(lock) {
            // Each rebuild creates a new listener along with the helper, using the current
            // delegateType and currentModel.
            handLandmarkerHelper = HandLandmarkerHelper(
                delegateType,
                RunningMode.LIVE_STREAM,
                currentModel,
                mContext,
                HandTrackResultListener(),
                customModelWidth,
                customModelHeight,
                imageRotationDegrees,
                imageRestoreRotationDegrees
            )
            // Only these builders set this flag, cleanup clears it, and processImage drops frames
            // while it is clear.
            isModelReady = true
        }
    }


    fun initializeCustomMediaPipeModel() {
        synchronized(lock) {
            handLandmarkerHelper = HandLandmarkerHelper(
                delegateType,
                RunningMode.LIVE_STREAM,
                currentModel,
                mContext,
                HandTrackResultListener(),
                customModelWidth,
                customModelHeight,
                imageRotationDegrees,
                imageRestoreRotationDegrees
            )
            isModelReady = true
        }
    }


    data class HandPointer(
        var x: Float = 0f,
        var y: Float = 0f,
        var smoothedX: Float = 0f,
        var smoothedY: Float = 0f,
        var velocityX: Float = 0f,
        var velocityY: Float = 0f
    )
    private fun updatePointerPosition(handPointer: HandPointer, targetX: Double, targetY: Double) {
        val currentTime = SystemClock.elapsedRealtime()

        /**
         * On a data class, == compares all six fields, not identity. So a second pointer holding
         * the same values as the first, for example both still at zero, is timed with
         * lastUpdateTimeP1.
         */
        if(handPointer == firstHandPointer) {
            // This is in seconds. When two updates land in the same millisecond it is 0, and the
            // divisions below give Infinity or NaN.
            val deltaTime = (currentTime - lastUpdateTimeP1) / 1000.0f
            lastUpdateTimeP1 = currentTime

            handPointer.velocityX = (targetX.toFloat() - handPointer.x) / deltaTime
            handPointer.velocityY = (targetY.toFloat() - handPointer.y) / deltaTime

            // Velocity times deltaTime*0.1 always moves x 10% of the way to the target, whatever
            // the time step. For x=0.2, target 0.6 and 50 ms: velocity 8, step 0.04, x=0.24.
            handPointer.x += handPointer.velocityX * (deltaTime * 0.1f)
            handPointer.y += handPointer.velocityY * (deltaTime * 0.1f)

            // Unlike x, this step scales with elapsed time. At 50 ms, smoothed 0.2 moves 0.002
            // toward 0.6.
            handPointer.smoothedX += (targetX.toFloat() - handPointer.smoothedX) * (deltaTime * 0.1f)
            handPointer.smoothedY += (targetY.toFloat() - handPointer.smoothedY) * (deltaTime * 0.1f)
        } else {
            val deltaTime = (currentTime - lastUpdateTimeP2) / 1000.0f
            lastUpdateTimeP2 = currentTime

            handPointer.velocityX = (targetX.toFloat() - handPointer.x) / deltaTime
            handPointer.velocityY = (targetY.toFloat() - handPointer.y) / deltaTime

            handPointer.x += handPointer.velocityX * (deltaTime * 0.1f)
            handPointer.y += handPointer.velocityY * (deltaTime * 0.1f)

            handPointer.smoothedX += (targetX.toFloat() - handPointer.smoothedX) * (deltaTime * 0.1f)
            handPointer.smoothedY += (targetY.toFloat() - handPointer.smoothedY) * (deltaTime * 0.1f)
        }
    }

    fun onNewFrame(targetX: Double, targetY: Double, pointer: HandPointer) {
        updatePointerPosition(pointer, targetX, targetY)
    }

    /**
     * Handles a camera frame, skipping it if the minimum frame interval has not passed
     * or the previous frame is still being processed.
     */
    fun handleCustomModelOutput(imageProxy: ImageProxy, rotation: Int) {
        MIN_FRAME_INTERVAL = 0 // try with a really high number to see what might happen on different devices
        // Skip frame if the interval has not passed
        val currentTimestamp = System.currentTimeMillis()
        // With the interval at 0, only a backward step of the wall clock skips a frame here.
        if (currentTimestamp - lastProcessedTimestamp < MIN_FRAME_INTERVAL) {
            imageProxy.close()
            return
        }
        lastProcessedTimestamp = currentTimestamp

        // Skip frame if the system is not ready for new images
        if(!readyForNewImage) {
            // A skipped frame is closed too, or CameraX holds back the next one.
            imageProxy.close()
            return
        }

        try {
            synchronized(lock) {
                processImage(imageProxy, rotation)
            }
        } catch (e: IllegalStateException) {
            // Log specific exception for no longer valid images
            Timber.tag(TAG).e("Image is no longer valid: ${e.message}")
        } catch (e: Exception) {
            // Log any other unexpected exception
            Timber.e(e, "Something went wrong while processing the camera image")
        }
    }

    /**
     * Verifies model readiness and the image planes, then hands the frame to the hand landmarker.
     */
    private fun processImage(imageProxy: ImageProxy, rotation: Int) {
        if (!isModelReady) {
            Timber.tag(TAG).e("Model not yet ready, waiting...")
            // CameraX holds back the next frame until this one is closed.
            imageProxy.close()
            return
        }


        // Check if the image planes are valid
        val planes = imageProxy.planes
        if (planes.isEmpty()) {
            throw IllegalStateException("Image planes are empty")
        }

        // Disable reception of new images temporarily
        readyForNewImage = false
        // Launch the effect to segment the live stream
        coroutineScope.launch {
            try {
                // The helper is read when the coroutine runs on the main thread, after the lock is
                // released. If cleanup has nulled it by then, the frame is closed, not passed on.
                handLandmarkerHelper?.detectLiveStreamFrame(imageProxy, rotation) ?: imageProxy.close()
            } finally {
                // Whether the frame was handed off or failed, new images are taken again once it
                // is done, so one bad frame never blocks later ones.
                readyForNewImage = true
            }
        }
    }

    private fun cleanup() {
        synchronized(lock) {
            handLandmarkerHelper?.cleanup()
            handLandmarkerHelper = null
            // Frames that come before a new helper is built are closed by processImage.
            isModelReady = false
            maskBitmap?.recycle()
            maskBitmap = null
            byteBuffer?.clear()
            byteBuffer = null
            textureData = null
            clean = false
        }
    }


    /**
     * Receives the hand landmark results and updates the hand pointers.
     */
    private inner class HandTrackResultListener : HandLandmarkerHelper.HandTrackListener {
        override fun onError(error: String, errorCode: Int) {
            Timber.tag(TAG).e("Using MediaPipe Error: $error")
        }

        override fun onResults(resultBundle: HandLandmarkerHelper.ResultBundle) {
            val landmarks = resultBundle.landmarks


            // The first pointer needs index 9, so at least 10 entries. With fewer, neither pointer
            // moves.
            if(landmarks.size >= 10){
                // Set the position of the firstHandPointer
                onNewFrame(landmarks[9].x.toDouble(), landmarks[9].y.toDouble(), firstHandPointer)
                handOutOfView = false
            }else{
                handOutOfView = true
            }
            // The second pointer follows index 30 and updates only with 31 or more entries.
            if(landmarks.size >= 31){
                onNewFrame(landmarks[30].x.toDouble(), landmarks[30].y.toDouble(), secondHandPointer)
            }



            when (delegateType) {
                HandLandmarkerHelper.DELEGATE_CPU->{

                }
                HandLandmarkerHelper.DELEGATE_GPU->{

                }
            }
        }
    }

    /**
     * Marks this instance as cleaned and releases its resources.
     */
    fun signalCleanup() {
        clean = true
        // Cleanup segmentation helper
        cleanup()
    }
}
