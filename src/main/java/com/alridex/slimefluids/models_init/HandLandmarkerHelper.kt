/*
 * Runs MediaPipe hand landmark detection on CameraX frames in live-stream mode and passes each
 * result to a listener. Every frame given to detectLiveStreamFrame is converted from its YUV
 * planes to NV21, JPEG-encoded and decoded, scaled into a reusable bitmap from a three-entry pool,
 * optionally rotated, and submitted with detectAsync. The landmarker is built lazily on the first
 * frame, and again on the next frame after cleanup. Setup, detection and cleanup share one lock.
 * Results arrive asynchronously in returnHandTrackResult, which flattens them into a ResultBundle,
 * while failures go to onError.
 */
package com.alridex.slimefluids.models_init

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.SystemClock
import android.view.Surface

import androidx.camera.core.ImageProxy

import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.Category
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.Delegate
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarker
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarkerResult

import java.io.ByteArrayOutputStream

import timber.log.Timber

/**
 * The model input size fixes the dimensions of every pooled bitmap. The running mode must be
 * LIVE_STREAM, because detectLiveStreamFrame throws for any other mode.
 */
class HandLandmarkerHelper(
    private var currentDelegate: Int = DELEGATE_CPU,
    private var runningMode: RunningMode = RunningMode.LIVE_STREAM,
    private var currentModel: Int = MODEL_HANDS_TRACKING,
    private val context: Context,
    private var handLandmarkerListener: HandTrackListener? = null,
    private val customModelWidth: Int,
    private val customModelHeight: Int,
    private val imageRotationDegrees: Int,
    private val imageRestoreRotationDegrees: Int
    ){

    companion object {
        private const val TAG = "handLandmarkerHelper"
        const val MODEL_HANDS_TRACKING_PATH = "tensor/hand_landmarker.task"
        const val MODEL_HANDS_TRACKING = 0
        const val DELEGATE_CPU = 0
        const val DELEGATE_GPU = 1
        const val DELEGATE_NNAPI = 2
        /**
         * These are the second argument of onError. GPU_ERROR is sent only when building the
         * landmarker fails with a RuntimeException that is not an IllegalStateException.
         */
        const val OTHER_ERROR = 0
        const val GPU_ERROR = 1

        val labelColors = listOf(
            0xFF000000.toInt() to "Black (ARGB: 255, 0, 0, 0)",
            0xFF800000.toInt() to "Dark Gray (ARGB: 255, 128, 128, 128)",
            0xFF008000.toInt() to "Green (ARGB: 255, 0, 128, 0)",
            0xFF808000.toInt() to "Light Gray (ARGB: 255, 128, 128, 128)",
            0xFF000080.toInt() to "Red (ARGB: 255, 255, 0, 0)",
            0xFF800080.toInt() to "Rose (ARGB: 255, 255, 128, 128)",
            0xFF008080.toInt() to "Dark Green (ARGB: 255, 0, 128, 0)",
            0xFF808080.toInt() to "Pale Green (ARGB: 255, 128, 255, 128)",
            0xFF400000.toInt() to "Blue (ARGB: 255, 0, 0, 255)",
            0xFFC00000.toInt() to "Light Blue (ARGB: 255, 128, 128, 255)",
            0xFF408000.toInt() to "Purple (ARGB: 255, 128, 0, 255)",
            0xFFC08000.toInt() to "Lavender (ARGB: 255, 192, 128, 255)",
            0xFF400080.toInt() to "Cyan (ARGB: 255, 0, 255, 255)",
            0xFFC00080.toInt() to "Pale Cyan (ARGB: 255, 128, 255, 255)",
            0xFF408080.toInt() to "Magenta (ARGB: 255, 255, 0, 255)",
            0xFFC08080.toInt() to "Pink (ARGB: 255, 255, 128, 192)",
            0xFF004000.toInt() to "Yellow (ARGB: 255, 255, 255, 0)",
            0xFF804000.toInt() to "Pale Yellow (ARGB: 255, 255, 255, 128)",
            0xFF00C000.toInt() to "Orange (ARGB: 255, 255, 128, 0)",
            0xFF80C000.toInt() to "Peach (ARGB: 255, 255, 192, 128)",
            0xFF004080.toInt() to "Lime (ARGB: 255, 192, 255, 0)"
        )
    }

    /**
     * Null before the first frame, after a failed setup and after cleanup; isClosed reports
     * exactly this state.
     */
    private var handLandmarker: HandLandmarker? = null
    /**
     * Guards creating, using and closing handLandmarker. Kotlin's synchronized is reentrant, so
     * setupHandLandmarker can take this lock again while detectLiveStreamFrame already holds it.
     */
    private val lock = Any()
    /**
     * A frame takes one bitmap out and puts it back after detectAsync; an empty pool makes the
     * frame be skipped.
     */
    private val bitmapPool = mutableListOf<Bitmap>()

    init {
        // Initialize bitmap pool with reusable bitmaps
        for (i in 0..2) {
            // Loop runs for i = 0, 1, 2, giving three ARGB_8888 bitmaps; for a 224x224 model each
            // holds 224*224*4 = 200704 bytes.
            bitmapPool.add(Bitmap.createBitmap(customModelWidth, customModelHeight, Bitmap.Config.ARGB_8888))
        }

    }
    private fun isGpuSupported(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x30001 means OpenGL ES 3.1 or newer.
        return activityManager.deviceConfigurationInfo.reqGlEsVersion >= 0x30001
    }
    private fun setupHandLandmarker() {
        synchronized(lock) {
        // The listener check throws before the inner try, so its IllegalStateException lands in
        // the outer catch and is only logged, leaving handLandmarker null.
        try
        {
        val baseOptionBuilder = BaseOptions.builder()


        when (currentDelegate) {
            DELEGATE_CPU -> baseOptionBuilder.setDelegate(Delegate.CPU)
            // When the device is below OpenGL ES 3.1, a GPU request falls back to the CPU delegate
            // instead of failing at build time.
            DELEGATE_GPU -> {
                if (isGpuSupported(context)) {
                    baseOptionBuilder.setDelegate(Delegate.GPU)
                } else {
                    baseOptionBuilder.setDelegate(Delegate.CPU)
                }
            }
        }
        baseOptionBuilder.setModelAssetPath(MODEL_HANDS_TRACKING_PATH)

        if (handLandmarkerListener == null) {
            throw IllegalStateException(
                "handLandmarkerListener must be set."
            )
        }


            // IllegalStateException is a subclass of RuntimeException, so its catch must come
            // first. It reports the default OTHER_ERROR code, while the broader catch reports
            // GPU_ERROR.
            try
            {
                val baseOptions = baseOptionBuilder.build()
                // Tracks at most one hand. The result and error callbacks are bound to this
                // instance's private methods.
                val options =
                    HandLandmarker.HandLandmarkerOptions.builder().setBaseOptions(baseOptions)
                        .setMinHandDetectionConfidence(0.3f).setMinTrackingConfidence(0.2f)
                        .setMinHandPresenceConfidence(0.2f).setNumHands(1)
                        .setResultListener(this::returnHandTrackResult)
                        .setErrorListener(this::returnHandTrackHelperError)
                        .setRunningMode(runningMode).build()

                // Create Hand Tracking model
                handLandmarker =
                    HandLandmarker.createFromOptions(context, options)
            }
            catch (e: IllegalStateException){
                handLandmarkerListener?.onError(
                    "Image segmenter failed to initialize. See error logs for details"
                )
                Timber.tag(TAG).e(
                    "Image segmenter failed to load model with error: %s",
                    e.message
                )
            }
            catch (e: RuntimeException){
                handLandmarkerListener?.onError(
                    "Image segmenter failed to initialize. See error logs for details",
                    GPU_ERROR
                )
                Timber.tag(TAG).e(
                    "Image segmenter failed to load model with error: %s",
                    e.message
                )
            }
        }
        catch (e: Exception){
            Timber.tag(TAG).e("Image segmenter reinitialization failed: %s", e.message)
        }
        }
    }

    fun detectLiveStreamFrame(imageProxy: ImageProxy, rotation:Int) {
        synchronized(lock) {
            // A failed setup leaves the field null, so every later frame retries setup.
            if (handLandmarker == null) {
                synchronized(this) {
                    setupHandLandmarker()
                    Timber.tag(TAG).e("Setup Hand Landmarker")
                }
            }

        if (runningMode != RunningMode.LIVE_STREAM) {
            throw IllegalArgumentException(
                "Attempting to call detectLiveStreamFrame" +
                        " while not using RunningMode.LIVE_STREAM"
            )
        }

            // Passed to detectAsync and returned as result.timestampMs, where it is used to
            // compute inferenceTime. uptimeMillis never goes backwards, so successive frames get
            // non-decreasing timestamps.
            val frameTime = SystemClock.uptimeMillis()

            // Get the YUV_420 ImageProxy

            imageProxy.image?.let {
                // This return leaves the whole method, so the frame is skipped while all three
                // pooled bitmaps are in use.
                val bitmapBuffer = getBitmapFromPool(customModelWidth, customModelHeight) ?: return
                fillBitmapFromImageProxy(bitmapBuffer, it)

                // The rotation argument is a Surface rotation constant. For 90 and 270 the pooled
                // bitmap is used as is. Otherwise it is rotated by 270 degrees into a new bitmap,
                // which swaps the dimensions, so 256x192 becomes 192x256.
                val mpImage =
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                        BitmapImageBuilder(bitmapBuffer).build()
                    else BitmapImageBuilder(
                        rotateBitmap(
                            bitmapBuffer,
                            270
                        )
                    ).build()

                // The safe call does nothing when setup failed, so the frame is simply dropped.
                handLandmarker?.detectAsync(mpImage, frameTime)

                // Return the bitmap to the pool after use
                returnBitmapToPool(bitmapBuffer)
            }

            // Closing gives the frame buffer back to CameraX, which delivers the next frame to the
            // analyzer only after this.
            imageProxy.close()
        }
    }


    // Bitmap pool management
    private fun getBitmapFromPool(width: Int, height: Int): Bitmap? {
        // The pool list is its own monitor, separate from lock.
        synchronized(bitmapPool) {
            val bitmap = bitmapPool.firstOrNull()
            bitmap?.let { bitmapPool.remove(it) }
            return bitmap
        }
    }

    private fun returnBitmapToPool(bitmap: Bitmap) {
        synchronized(bitmapPool) {
            bitmapPool.add(bitmap)
        }
    }

    // Rotate bitmap by the given number of degrees
    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // Filtering is on, so pixels are interpolated. The result is a new bitmap that is not
        // taken from the pool.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    // Conversion from YUV image into the pooled bitmap
    private fun fillBitmapFromImageProxy(bitmap: Bitmap, image: android.media.Image) {
        val yBuffer = image.planes[0].buffer
        val uBuffer = image.planes[1].buffer
        val vBuffer = image.planes[2].buffer
        val (yPlane, uPlane, vPlane) = image.planes
        val width = image.width
        // Chroma planes are subsampled by 2 in both directions, so each row holds width / 2
        // samples and there are height / 2 rows.
        val chromaWidth = width / 2

        val ySize = width * image.height

        // NV21 holds all Y bytes followed by chroma, a V and U pair for each 2x2 block. For a
        // 640x480 frame, the Y part alone is 307200 bytes. Each sample is read through its plane's
        // row and pixel strides, so padded rows and planar or interleaved chroma give the same bytes.
        val nv21 = ByteArray(ySize + ySize / 2)

        // Byte i belongs to row i / width and column i % width. For width 640 and i = 641 that is
        // row 1, column 1, read at rowStride + pixelStride.
        for (i in 0 until ySize) nv21[i] = yBuffer.get(i / width * yPlane.rowStride + i % width * yPlane.pixelStride)
        // The V sample is written before U, which is the chroma order NV21 expects.
        for (i in 0 until chromaWidth * (image.height / 2)) {
            // For a 640x480 frame this loop runs 320*240 = 76800 times and fills bytes 307200 to
            // 460799 of the 460800-byte array.
            nv21[ySize + 2 * i] = vBuffer.get(i / chromaWidth * vPlane.rowStride + i % chromaWidth * vPlane.pixelStride)
            nv21[ySize + 2 * i + 1] = uBuffer.get(i / chromaWidth * uPlane.rowStride + i % chromaWidth * uPlane.pixelStride)
        }

        val yuvImage = YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
        val out = ByteArrayOutputStream()
        // Round-tripping through JPEG at quality 100 and then decoding is how the NV21 bytes
        // become an ARGB bitmap.
        yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 100, out)
        val imageBytes = out.toByteArray()
        val originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

        // Scale the original bitmap to match the expected input size
        val scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, customModelWidth, customModelHeight, false)

        // Draw the scaled bitmap to the pre-allocated bitmap in the pool
        val canvas = Canvas(bitmap)
        // The scaled bitmap has exactly the pool size and decoded JPEG pixels are opaque, so
        // drawing it at the origin replaces every pixel of the pooled bitmap.
        canvas.drawBitmap(scaledBitmap, 0f, 0f, null)

        // Both temporaries are new for each frame, so recycling them now frees their pixel memory
        // straight away.
        originalBitmap.recycle()
        scaledBitmap.recycle()

    }
    private fun toBitmap(image: android.media.Image): Bitmap {
        val yBuffer = image.planes[0].buffer // Y
        val uBuffer = image.planes[1].buffer // U
        val vBuffer = image.planes[2].buffer // V

        // Each buffer is copied whole, with no row or pixel stride handling, in Y, V, U order.
        val ySize = yBuffer.remaining()
        val uSize = uBuffer.remaining()
        val vSize = vBuffer.remaining()

        val nv21 = ByteArray(ySize + uSize + vSize)

        // U and V are swapped
        yBuffer.get(nv21, 0, ySize)
        vBuffer.get(nv21, ySize, vSize)
        uBuffer.get(nv21, ySize + vSize, uSize)

        val yuvImage = YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
        val out = ByteArrayOutputStream()
        // Quality 75 here, not the 100 used by fillBitmapFromImageProxy.
        yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 75, out)
        val imageBytes = out.toByteArray()
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    private fun returnHandTrackResult(result: HandLandmarkerResult, mpImage: MPImage) {
        val finishTimeMs = SystemClock.uptimeMillis()
        // The timestamp is the frameTime sent with detectAsync. A frame sent at 1000 ms and
        // finished at 1035 ms gives an inferenceTime of 35.
        val inferenceTime = finishTimeMs - result.timestampMs()

        // Map landmarks directly to the required format
        val landmarks = result.landmarks().map { landmarksForHand ->
            landmarksForHand.map { normalizedLandmark ->
                HandLandmark(
                    x = normalizedLandmark.x().toDouble(),
                    y = normalizedLandmark.y().toDouble(),
                    z = normalizedLandmark.z().toDouble()
                )
            }
        }.flatten()
        // Flattening merges the per-hand lists into one list. With setNumHands(1) it holds only
        // one hand's points, and it is empty when no hand is found.
        val worldLandmarks = result.worldLandmarks().map { landmarksForHand ->
            landmarksForHand.map { worldLandmark ->
                HandLandmark(
                    x = worldLandmark.x().toDouble(),
                    y = worldLandmark.y().toDouble(),
                    z = worldLandmark.z().toDouble()
                )
            }
        }.flatten()

        // Left as one list of categories per hand, without flattening.
        val handednesses = result.handednesses()

        // Prepare the result bundle
        val resultBundle = ResultBundle(
            landmarks = landmarks,
            worldLandmarks = worldLandmarks,
            handednesses = handednesses,
            inferenceTime = inferenceTime
        )

        handLandmarkerListener?.onResults(resultBundle)
    }

    private fun returnHandTrackHelperError(error: RuntimeException) {
        // A null exception message is replaced so the listener always receives a string.
        handLandmarkerListener?.onError(error.message ?: "An unknown error has occurred")
    }

    fun cleanup() {
        synchronized(lock) {
            // Setting the field to null makes the next detectLiveStreamFrame call build a new
            // landmarker.
            handLandmarker?.close()
            handLandmarker = null
        }
    }
    fun clearListener(){
        // Afterwards, results and errors are dropped by the safe calls, and any later setup fails
        // its listener check.
        handLandmarkerListener = null
    }
    fun isClosed(): Boolean {
        return handLandmarker == null
    }
    /**
     * landmarks and worldLandmarks are flat across hands, while handednesses stays grouped by
     * hand.
     */
    data class ResultBundle(
        val landmarks: List<HandLandmark>,
        val worldLandmarks: List<HandLandmark>,
        val handednesses: List<List<Category>>,
        val inferenceTime: Long
    )

    data class HandLandmark(
        val x: Double,
        val y: Double,
        val z: Double
    )
    // Interface for handling the results or errors of hand tracking
    interface HandTrackListener {
        /**
         * Callers that pass no code report OTHER_ERROR.
         */
        fun onError(error: String, errorCode: Int = OTHER_ERROR)
        fun onResults(resultBundle: ResultBundle)
    }
    /**
     * Must be called before the first frame, because setupHandLandmarker refuses to build the
     * landmarker without a listener.
     */
    fun setListener(listener: HandTrackListener) {
        this.handLandmarkerListener = listener
    }
}
