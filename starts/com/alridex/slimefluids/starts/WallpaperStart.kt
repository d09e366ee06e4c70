/*
 * Runs the wallpaper engine through EngineHost twice, once as the home wallpaper and once as a
 * preview. Each run calls the renderer's surface callbacks at 1080x1920 and prints the settings it
 * loaded. It then sends a downward swipe, draws one frame and destroys the engine, printing what
 * changed at each step.
 */
package com.alridex.slimefluids.starts

import android.view.MotionEvent
import com.alridex.slimefluids.EngineHost
import com.alridex.slimefluids.WallpaperServiceNative
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the live wallpaper under Robolectric as Android would (README): the home engine, then a
 * preview engine. Each prints the settings its renderer got, then a finger swipe and a frame.
 * Run: mvn -B -q test -Dtest=WallpaperStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperStart {
    @Test
    fun home() = show("home", EngineHost.start(preview = false))

    @Test
    fun preview() = show("preview", EngineHost.start(preview = true))

    private fun show(name: String, engine: WallpaperServiceNative.MyEngine) {
        val render = engine.render!!
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, 1080, 1920)
        println("[$name] sim ${render.config.SIM_RESOLUTION}, dye ${render.config.DYE_RESOLUTION}, " +
            "splat force ${render.config.SPLAT_FORCE}, effects ${render.keywords}")
        println("[$name] colour ${render.firstColor.toList()}, autoplay ${render.getAutoplay()}")

        // The engine is made visible before the touches and hidden again before onDestroy.
        engine.onVisibilityChanged(true)
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 700f,
                MotionEvent.ACTION_MOVE to 1000f, MotionEvent.ACTION_UP to 1000f)) {
            // x stays at 540 while y grows from 400 to 1000: a downward swipe with two moves.
            engine.onTouchEvent(MotionEvent.obtain(0L, 0L, action, 540f, y, 0))
        }
        // Waits in real time for at least two queued splats, because the touches are handled off
        // the calling thread.
        val splats = EngineHost.waitFor { render.splatQueue.size.takeIf { it >= 2 } }
        println("[$name] swipe: $splats splats queued")
        // One frame drawn with a null GL object; the print shows how many splats it left queued.
        render.onDrawFrame(null)
        println("[$name] frame drawn: ${render.splatQueue.size} splats left, texture ${render.loadedTextureNumber}")
        engine.onVisibilityChanged(false)
        engine.onDestroy()
        println("[$name] destroyed: release requested ${render.releaseRequested}")
    }
}
