/*
 * Robolectric runs that exercise ViewActivity end to end and print what they observe instead of
 * asserting it. launch() sets the device's GL ES version, grants the camera permission and builds
 * the activity. It then calls the renderer's surface callbacks by hand, so the renderer is sized
 * before any input. show() drives touch, built-in and custom presets, the community tab and the
 * camera-driven air pointer, in that order. It waits on the looper for posted UI work and on real
 * time for the renderer's thread. screenshot() draws the decor view in native graphics mode and
 * saves it as a PNG.
 */
package com.alridex.slimefluids.starts

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.camera.core.CameraFrames
import androidx.recyclerview.widget.RecyclerView
import com.alridex.slimefluids.EngineHost
import com.alridex.slimefluids.R
import com.alridex.slimefluids.nativeFluids.render.FluidSimulatorRender
import com.alridex.slimefluids.nativeFluids.render.ViewActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the in-app screen under Robolectric (README): the host's part is the device's GL ES
 * version, the camera permission, the front camera's frames (CameraX stand-in) and the main
 * looper's time. It prints what the screen shows and saves a screenshot to target/.
 * Run: mvn -B -q test -Dtest=ViewActivityStart -Dsurefire.failIfNoSpecifiedTests=false
 * With the community stand-in started on 127.0.0.1:8765 first, it lists the community presets too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowYuvImage::class])
class ViewActivityStart {
    private fun launch(): Pair<ViewActivity, FluidSimulatorRender> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(ViewActivity::class.java).setup().get()
        val fluid = activity.findViewById<FrameLayout>(R.id.container_native).getChildAt(0)
        val render = (fluid as com.alridex.slimefluids.nativeFluids.render.FluidSimulatorSurfaceView).delegate
            as FluidSimulatorRender
        // Called directly with null GL arguments and the view's measured size, so the renderer has
        // a size before touches arrive.
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, fluid.width, fluid.height)
        return activity to render
    }

    /**
     * Gives null when the list has no adapter yet, which prints as null instead of failing the
     * run.
     */
    private fun count(activity: ViewActivity, id: Int) = activity.findViewById<RecyclerView>(id).adapter?.itemCount

    @Test
    fun show() {
        val (activity, render) = launch()
        println("simulation: splat radius ${render.config.SPLAT_RADIUS}, effects ${render.keywords}")
        println("built-in presets ${count(activity, R.id.side_recycle_viewer)}, textures " +
            "${count(activity, R.id.recycle_viewer_textures)}, custom presets ${count(activity, R.id.preset_recycler_view)}")

        val fluid = activity.findViewById<FrameLayout>(R.id.container_native).getChildAt(0)
        fluid.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        // The renderer takes the events off the main thread, in order: the finger is down first.
        EngineHost.waitFor { render.pointers[0] }
        fluid.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_MOVE, 150f, 200f, 0))
        // waitFor keeps polling on null, so takeIf turns an empty queue into null and the print
        // shows the first non-zero count.
        println("finger: ${EngineHost.waitFor { render.splatQueue.size.takeIf { it > 0 } }} splat")
        fluid.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 150f, 200f, 0))

        // Presets: a built-in card, then the current settings saved, changed, loaded back, removed.
        fun card(list: Int, position: Int) =
            activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
        // Position 1 of the built-in list, printed as preset 2; its effect on the renderer is
        // printed without any looper idling.
        card(R.id.side_recycle_viewer, 1).performClick()
        println("built-in preset 2 tapped: splat radius ${render.config.SPLAT_RADIUS}, effects ${render.keywords}")
        activity.findViewById<View>(R.id.fast_manage_presets).performClick()
        // A second of looper time lets the presets sheet finish opening before its cards are
        // tapped.
        EngineHost.idle(1000)
        // Card 0 of the custom list saves the current settings, which are built-in preset 2's;
        // idle(0) runs the posted list update.
        card(R.id.preset_recycler_view, 0).performClick()
        EngineHost.idle(0)
        println("saved: custom presets ${count(activity, R.id.preset_recycler_view)}")
        // Built-in preset 1 changes the settings, so the radius printed after loading shows
        // whether the saved preset's radius came back.
        card(R.id.side_recycle_viewer, 0).performClick()
        println("built-in preset 1 tapped: splat radius ${render.config.SPLAT_RADIUS}")
        card(R.id.preset_recycler_view, 1).performClick()
        EngineHost.idle(0)
        println("saved preset loaded: splat radius ${render.config.SPLAT_RADIUS}")
        // Removes the saved preset, so the custom count printed next returns to its earlier value.
        card(R.id.preset_recycler_view, 1).findViewById<View>(R.id.remove_preset).performClick()
        EngineHost.idle(0)
        println("removed: custom presets ${count(activity, R.id.preset_recycler_view)}")

        activity.findViewById<View>(R.id.community_preset_tab).performClick()
        val community = activity.findViewById<RecyclerView>(R.id.community_preset_recycler_view)
        // Each poll also advances the looper 50 ms so posted results run. runCatching turns a
        // timeout into the onFailure branch, so the run goes on without a community list.
        runCatching { EngineHost.waitFor(3000) { EngineHost.idle(50); community.adapter?.itemCount?.takeIf { it > 0 } } }
            .onSuccess {
                println("community presets (${activity.communityUrl}): $it")
                // Likes the first community card, then polls the same way until the activity's
                // liked list is non-empty.
                card(R.id.community_preset_recycler_view, 0).findViewById<View>(R.id.like).performClick()
                EngineHost.waitFor(3000) { EngineHost.idle(50); activity.getLikedArrayList().takeIf { l -> l.isNotEmpty() } }
                println("liked community presets: ${activity.getLikedArrayList()}")
            }
            .onFailure { println("community presets: none (is the stand-in running at ${activity.communityUrl}?)") }

        // The air pointer: a bright spot crossing the front camera's view, landscape.
        shadowOf(activity.windowManager.defaultDisplay).setRotation(Surface.ROTATION_90)
        // Turning the switch on starts the camera analysis; idle(40) runs the work posted after
        // the change.
        activity.findViewById<CompoundButton>(R.id.enable_air_pointer).isChecked = true
        EngineHost.idle(40)
        // Cleared so the counts printed below hold only splats the air pointer made.
        render.splatQueue.clear()
        for (x in listOf(8, 24, 40, 56)) {
            // Each frame is 64x64 black with an 8x8 white square on rows 28 to 35, centred on
            // column x: for x 8 it covers columns 4 to 11. The spot moves right 16 pixels per
            // frame.
            CameraFrames.feed(Bitmap.createBitmap(IntArray(64 * 64) {
                if (it % 64 in x - 4 until x + 4 && it / 64 in 28 until 36) Color.WHITE else Color.BLACK
            }, 64, 64, Bitmap.Config.ARGB_8888))
            // A frame passes through both kinds of thread, so looper time and real sleeps
            // alternate: idle runs what is posted to the main thread, and the sleeps give other
            // threads time.
            EngineHost.idle(0)
            Thread.sleep(100)
            EngineHost.idle(40)
            Thread.sleep(50) // the renderer takes the touch off the main thread
            val hand = activity.airPointer.model!!.firstHandPointer
            // The printed x is the spot's centre as a fraction of the frame width, for example
            // 8/64 = 0.125, to compare with the pointer's position.
            println("hand spot at x ${x / 64f}: pointer (%.2f, %.2f), splats %d".format(hand.x, hand.y, render.splatQueue.size))
        }
        activity.findViewById<CompoundButton>(R.id.enable_air_pointer).isChecked = false
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun screenshot() {
        // Under GraphicsMode NATIVE Robolectric draws with real native graphics, so the bitmap
        // holds actual pixels.
        val root = launch().first.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // The path is relative to the working directory, so the file lands in that directory's
        // target folder.
        val file = File("target/viewactivity.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath} (${shot.width}x${shot.height})")
    }
}
