/*
 * Lets a hand seen by the front camera touch the fluid view. Turning the enable_air_pointer switch
 * on checks or requests the camera permission. start then builds the landmark model, binds the
 * camera's analysis stream to it and begins a main-looper ticker. Each tick, follow reads the
 * model's handOutOfView flag and firstHandPointer and turns them into DOWN, MOVE and UP events
 * dispatched to the fluid view, while the overlay and the no_hand view follow the same state. The
 * model field doubles as the on/off state shared by start, the provider listener, the ticker and
 * release, and downTime makes every DOWN get a matching UP.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton

import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.alridex.slimefluids.R
import com.alridex.slimefluids.models_init.CustomModelInitialize
import com.alridex.slimefluids.models_init.HandLandmarkerHelper
import com.alridex.slimefluids.models_init.HandLandmarksView

import timber.log.Timber

/**
 * The air pointer of the in-app screen (the enable_air_pointer switch): the front camera's frames
 * go to the hand landmarker, and the first hand pointer touches the simulation as a finger does.
 * The landmarker answers on its own thread, so a main-thread ticker reads the model's pointer
 * every TICK_MS. Built in onCreate, as the permission request must be registered before start.
 */
internal class AirPointer(private val activity: ViewActivity, private val fluid: FluidSimulatorSurfaceView) {
    private val switch = activity.findViewById<CompoundButton>(R.id.enable_air_pointer)
    private val overlay = activity.findViewById<HandLandmarksView>(R.id.handLandmarksView)
    private val noHand = activity.findViewById<View>(R.id.no_hand)
    private val handler = Handler(Looper.getMainLooper())
    private var cameraProvider: ProcessCameraProvider? = null

    /** The running model; null while the switch is off. */
    var model: CustomModelInitialize? = null
        private set

    // The DOWN's time while the hand touches the simulation, otherwise -1.
    private var downTime = -1L
    /**
     * The last dispatched position: an UP reuses it once the hand has left the view, and follow
     * compares against it to skip repeated MOVEs.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * A denial sets the switch back off, which calls release; release returns at once because
     * model is still null.
     */
    private val cameraPermission =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) start() else switch.isChecked = false
        }

    private val tick = object : Runnable {
        override fun run() {
            model?.let { follow(it) }
            // The null check skips follow while no model is set, but the ticker keeps reposting
            // itself until release removes it.
            handler.postDelayed(this, TICK_MS)
        }
    }

    init {
        switch.setOnCheckedChangeListener { _, isChecked ->
            when {
                !isChecked -> release()
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED -> start()
                else -> cameraPermission.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private fun start() {
        // A second start, such as a permission grant arriving while already running, would
        // otherwise create a second model and a second camera binding.
        if (model != null) return
        // The helper turns each frame by 270 degrees unless the display is at 90 or 270.
        val model = CustomModelInitialize(
            activity, MODEL_SIZE, MODEL_SIZE, 270, 90, HandLandmarkerHelper.DELEGATE_CPU
        )
        model.initializeCustomMediaPipeModel()
        this.model = model
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // The model hands each frame to a main-thread coroutine anyway.
        analysis.setAnalyzer(ContextCompat.getMainExecutor(activity)) { imageProxy ->
            @Suppress("DEPRECATION")
            model.handleCustomModelOutput(imageProxy, activity.windowManager.defaultDisplay.rotation)
        }
        val providerFuture = ProcessCameraProvider.getInstance(activity)
        providerFuture.addListener({
            // Switched off before the provider was ready: nothing to bind.
            if (this.model !== model) return@addListener
            cameraProvider = providerFuture.get().apply {
                // Drops any use case already bound to this lifecycle, so the front camera serves
                // only this analysis.
                unbindAll()
                bindToLifecycle(activity, CameraSelector.DEFAULT_FRONT_CAMERA, analysis)
            }
            Timber.tag("AirPointer").d("Front camera bound")
        }, ContextCompat.getMainExecutor(activity))
        noHand.visibility = View.VISIBLE
        handler.post(tick)
    }

    /**
     * Sends the hand's position, mapped from the model's 0..1 to the simulation view, as touch:
     * DOWN when the hand appears, MOVE as it moves, UP when it leaves the camera's view.
     */
    private fun follow(model: CustomModelInitialize) {
        if (model.handOutOfView) {
            if (downTime >= 0) {
                touch(MotionEvent.ACTION_UP, lastX, lastY)
                overlay.updateLandmarks(null, null)
                noHand.visibility = View.VISIBLE
            }
            return
        }
        val hand = model.firstHandPointer
        // Example: a pointer at (0.5, 0.25) on a 1080 by 1920 fluid view maps to (540, 480); the
        // overlay gets the same fractions scaled to its own size.
        val x = hand.x * fluid.width
        val y = hand.y * fluid.height
        // A still hand sends nothing while touching. The first sighting always sends a DOWN, even
        // at the last position.
        if (downTime >= 0 && x == lastX && y == lastY) return
        touch(if (downTime < 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y)
        overlay.updateLandmarks(PointF(hand.x * overlay.width, hand.y * overlay.height), null)
        noHand.visibility = View.GONE
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        if (action == MotionEvent.ACTION_DOWN) downTime = now
        // Every event of one gesture carries the DOWN's time as its down time, which ties MOVE and
        // UP to that DOWN; the final 0 is the meta state.
        val event = MotionEvent.obtain(downTime, now, action, x, y, 0)
        fluid.dispatchTouchEvent(event)
        event.recycle()
        lastX = x
        lastY = y
        // Reset only after dispatch, so the UP itself still carries the gesture's down time.
        if (action == MotionEvent.ACTION_UP) downTime = -1
    }

    /** Switched off or the screen closes: the camera is unbound and the model released. */
    fun release() {
        val model = model ?: return
        // Cleared first, so a provider listener that is still pending sees a different model and
        // skips binding.
        this.model = null
        handler.removeCallbacks(tick)
        cameraProvider?.unbindAll()
        cameraProvider = null
        model.signalCleanup()
        // An open gesture is closed with an UP at the last position, so the fluid view is not left
        // holding a touch that never ends.
        if (downTime >= 0) touch(MotionEvent.ACTION_UP, lastX, lastY)
        overlay.updateLandmarks(null, null)
        noHand.visibility = View.GONE
    }

    companion object {
        private const val MODEL_SIZE = 256
        private const val TICK_MS = 33L
    }
}
