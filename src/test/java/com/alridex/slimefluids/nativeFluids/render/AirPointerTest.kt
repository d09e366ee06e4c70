/*
 * Tests the camera-driven air pointer in ViewActivity. Made-up frames fed through CameraFrames go
 * to a hand landmarker, and its smoothed hand position drives a touch pointer in the fluid
 * renderer and a ring on HandLandmarksView. The first test follows the whole path: switching on, a
 * bright spot, an upward move, a frame filled by the hand, a dark frame, then switching off and
 * checking that the landmarker thread has ended. The second test covers a refused camera
 * permission. ShadowYuvImage is installed for frame conversion, and the renderer's GL callbacks
 * are called by hand.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.Surface
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.camera.core.CameraFrames
import com.alridex.slimefluids.EngineHost.idle
import com.alridex.slimefluids.EngineHost.waitFor
import com.alridex.slimefluids.R
import com.alridex.slimefluids.models_init.HandLandmarksView
import com.alridex.slimefluids.starts.ShadowYuvImage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowYuvImage::class])
class AirPointerTest {

    // A black 64x64 camera frame with a white 8x8 spot centred at (x, y).
    private fun frame(x: Int, y: Int) = Bitmap.createBitmap(IntArray(64 * 64) {
        // The x > 0 test gates the spot, so frame(0, 0) is all black. Pixel index it maps to
        // column it % 64 and row it / 64, and it is lit when both fall within 4 of the centre; for
        // (48, 48) that means columns and rows 44 to 51.
        if (x > 0 && it % 64 in x - 4 until x + 4 && it / 64 in y - 4 until y + 4) Color.WHITE else Color.BLACK
    }, 64, 64, Bitmap.Config.ARGB_8888)

    /** The hand's spot moves the fluid and the ring; a dark frame lifts it; off releases. */
    @Test
    fun handSpotMovesTheFluidUntilSwitchedOff() {
        // The permission is granted up front, so turning the switch on binds the camera without
        // asking, unlike in the second test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(ViewActivity::class.java).setup().get()
        // The surface view is the first child of the native container, and its delegate is the
        // renderer.
        val fluid = activity.findViewById<FrameLayout>(R.id.container_native).getChildAt(0) as FluidSimulatorSurfaceView
        val render = fluid.delegate as FluidSimulatorRender
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, fluid.width, fluid.height)
        val overlay = activity.findViewById<HandLandmarksView>(R.id.handLandmarksView)
        val noHand = activity.findViewById<View>(R.id.no_hand)

        // Counts live threads named HandLandmarker, so the test can later check that switching off
        // ends the model's thread.
        fun landmarkers() = Thread.getAllStackTraces().keys.count { it.name == "HandLandmarker" }
        val landmarkersBefore = landmarkers()
        // Held in landscape, the helper takes the frame as it comes: a spot at (x, y) is seen there.
        shadowOf(activity.windowManager.defaultDisplay).setRotation(Surface.ROTATION_90)
        activity.findViewById<CompoundButton>(R.id.enable_air_pointer).isChecked = true
        idle(40) // the camera is bound; the clock moves, as the smoothing and the landmarker need
        // model exists only while the switch is on. firstHandPointer is the live smoothed position
        // in view fractions.
        val model = activity.airPointer.model!!
        val hand = model.firstHandPointer
        assertEquals(View.VISIBLE, noHand.visibility)

        // Each frame: the analyzer and its coroutine run on the main thread, the landmarker on its
        // own; then a tick sends the pointer on.
        fun show(frame: Bitmap, until: () -> Boolean) {
            // feed returns true only while the camera is bound; the final check with the switch
            // off expects false.
            assertTrue(CameraFrames.feed(frame))
            idle(0)
            waitFor { until().takeIf { it } }
            idle(40)
        }
        // A spot centred at 48 of 64 pixels sits at 0.75 on both axes. Each of the three frames
        // must bring the smoothed pointer closer to it.
        val target = 0.75f
        repeat(3) {
            val before = hand.copy()
            show(frame(48, 48)) { !model.handOutOfView && hand.x != before.x && hand.y != before.y }
            assertTrue(abs(hand.x - target) < abs(before.x - target) && abs(hand.y - target) < abs(before.y - target))
        }
        assertEquals(View.GONE, noHand.visibility)
        // The touch x follows the hand x, and the touch y is flipped because texture y runs upward
        // while screen y runs down.
        val touch = waitFor { render.pointers[0]?.takeIf { abs(it.texcoordX - hand.x) < 0.01f } }
        assertEquals(1f - hand.y, touch.texcoordY, 0.01f)
        waitFor { render.splatQueue.size.takeIf { it >= 2 } }
        assertTrue(render.splatQueue.all { it.dx > 0f && it.dy < 0f }) // right and down, y up in GL

        // The ring is drawn where the hand is.
        val canvas = Canvas(Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888))
        overlay.draw(canvas)
        // Reads the first circle the canvas shadow recorded. Its centre must equal the hand
        // position scaled to the overlay's size.
        val ring = (Shadow.extract<Any>(canvas) as ShadowLegacyCanvas).getDrawnCircle(0)
        assertEquals(hand.x * overlay.width, ring.centerX, 1f)
        assertEquals(hand.y * overlay.height, ring.centerY, 1f)

        // The spot goes up (frame y 6 is 0.09 high): the pointer turns up, the fluid follows.
        val before = hand.copy()
        render.splatQueue.clear()
        // The pointer moves up, while x keeps rising because the smoothing has not yet reached
        // 0.75.
        show(frame(48, 6)) { hand.y != before.y }
        assertTrue(hand.y < before.y && hand.x > before.x)
        // With the hand moving up the screen, the splat's dy is positive because y points up in
        // GL.
        assertTrue(waitFor { render.splatQueue.peek() }.dy > 0f)

        // A yellow hand filling the frame is seen whole: its planar chroma goes into NV21 as V/U
        // pairs, so no part of it turns dark. Each frame moves the pointer a tenth of the way to
        // where the hand was seen, the frame's centre.
        val whole = hand.copy()
        show(Bitmap.createBitmap(IntArray(64 * 64) { Color.YELLOW }, 64, 64, Bitmap.Config.ARGB_8888)) { hand.y != whole.y }
        // Multiplying the step by ten recovers the point that was seen. For example, a move from
        // 0.75 to 0.725 gives 0.75 + (0.725 - 0.75) * 10 = 0.5.
        assertEquals(0.5f, whole.x + (hand.x - whole.x) * 10, 0.02f)
        assertEquals(0.5f, whole.y + (hand.y - whole.y) * 10, 0.02f)

        // A dark frame: no hand, the touch ends.
        show(frame(0, 0)) { model.handOutOfView }
        // The renderer drops pointer 0 once the model reports the hand out of view.
        waitFor { true.takeIf { render.pointers[0] == null } }
        assertEquals(View.VISIBLE, noHand.visibility)

        // Off: camera unbound, model released, no frame taken any more.
        activity.findViewById<CompoundButton>(R.id.enable_air_pointer).isChecked = false
        assertFalse(CameraFrames.feed(frame(48, 48)))
        assertEquals(View.GONE, noHand.visibility)
        assertEquals(null, activity.airPointer.model)
        waitFor { true.takeIf { landmarkers() == landmarkersBefore } } // its thread ends
    }

    /** Without the camera permission the switch asks for it; refused, the switch goes back off. */
    @Test
    fun refusedCameraPermissionTurnsTheSwitchOff() {
        val activity = Robolectric.buildActivity(ViewActivity::class.java).setup().get()
        val switch = activity.findViewById<CompoundButton>(R.id.enable_air_pointer)
        switch.isChecked = true
        // Robolectric records the request instead of showing a dialog. Its code and permissions
        // are passed back together with a denial.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // The denial unchecks the switch, and no model is created.
        assertFalse(switch.isChecked)
        assertEquals(null, activity.airPointer.model)
    }
}
