/*
 * Drives the live-wallpaper engine through EngineHost under Robolectric and checks how stored
 * preferences reach the fluid renderer. It covers first-run defaults, setUp after the surface
 * appears, the update broadcast, touch forwarding, visibility and destroy, frame passes and
 * autoplay. Each test builds an engine with EngineHost.create or start and edits the shared prefs
 * with commit, so the values are stored before the engine reads them. It then either calls the
 * renderer's GL callbacks by hand with null arguments or waits with EngineHost.idle and waitFor
 * for work posted on other threads.
 */
package com.alridex.slimefluids

import android.app.Application
import android.content.Intent
import android.view.MotionEvent
import com.alridex.slimefluids.EngineHost.prefs
import com.alridex.slimefluids.nativeFluids.render.DealTouchEvent
import com.alridex.slimefluids.nativeFluids.render.FBO
import com.alridex.slimefluids.nativeFluids.render.countTextures
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WallpaperRenderTest {

    /**
     * Counts receivers on the application whose filter carries the update action. A home engine
     * adds one, onDestroy removes it, and a preview engine adds none.
     */
    private fun updateReceivers() = shadowOf(EngineHost.context as Application).registeredReceivers
        .count { it.intentFilter.hasAction(WallpaperServiceNative.ACTION_UPDATE_WALLPAPER) }

    /**
     * Builds a single-pointer event at time zero with no meta state. Coordinates are screen
     * pixels, which the renderer scales against its surface size.
     */
    private fun touch(action: Int, x: Float, y: Float) = MotionEvent.obtain(0L, 0L, action, x, y, 0)

    @Test
    fun firstRunWritesDefaultsOnceAndBuildsTheRenderer() {
        // The first engine finds no firstrun flag, so it reads the default true, writes the
        // defaults and stores the flag as false.
        val engine = EngineHost.create()
        assertFalse(prefs.getBoolean("firstrun", true))
        assertEquals("NONE", prefs.getString("mirror", null))
        // The defaults are read back through the renderer config, so they reach the renderer
        // before any setUp runs.
        assertEquals(128, engine.render!!.config.SIM_RESOLUTION)
        assertEquals(512, engine.render!!.config.DYE_RESOLUTION) // "MEDIUM"
        assertEquals(1, updateReceivers())

        // A later engine keeps what is stored; a preview registers no receiver.
        prefs.edit().putString("quality", "HIGH").putInt("sim_res", 256).commit()
        // firstrun is now false, so the stored HIGH and 256 are kept rather than reset. The
        // preview engine leaves the receiver count at one.
        val preview = EngineHost.create(preview = true)
        assertEquals(256, preview.render!!.config.SIM_RESOLUTION)
        assertEquals(1024, preview.render!!.config.DYE_RESOLUTION)
        assertEquals(1, updateReceivers())
    }

    @Test
    fun setUpSendsTheStoredSettingsToTheRenderer() {
        val engine = EngineHost.create()
        // These values are stored only after create, so they can reach the renderer only through
        // onSurfaceCreated. store_third_color is empty, which must leave the third colour at its
        // initial white.
        prefs.edit().putFloat("splat_force", 1234f).putBoolean("invert", true).putString("mirror", "QUADRUPLE")
            .putString("store_color", "#ff0000").putString("store_third_color", "").putBoolean("background", true)
            .putInt("background_texture", 3).putString("background_animation", "VORTEX").commit()
        engine.onSurfaceCreated(engine.surfaceHolder)
        val render = engine.render!!
        assertEquals(6000f, render.config.SPLAT_FORCE) // the home engine waits 500 ms
        // Moves the looper clock past the delay so the posted setUp runs; every stored value is
        // checked after that.
        EngineHost.idle(500)

        assertEquals(1234f, render.config.SPLAT_FORCE)
        // The keyword set holds the passes that are on by default (bloom, sunrays, shading) as
        // well as the stored invert and background.
        assertTrue(render.keywords.containsAll(listOf("INVERT", "BACKGROUND", "BLOOM", "SUNRAYS", "SHADING")))
        // QUADRUPLE mirroring sets all three mirror flags.
        assertTrue(render.config.MIRROR_X && render.config.MIRROR_Y && render.config.MIRROR_DIAGONAL)
        // The hex string #ff0000 is turned into RGB floats in the 0..1 range.
        assertArrayEquals(floatArrayOf(1f, 0f, 0f), render.firstColor, 0f)
        assertArrayEquals(floatArrayOf(1f, 1f, 1f), render.thirdColor, 0f) // empty: unchanged
        assertEquals(16, render.config.BACKGROUND_ANIMATION)
        // The GL callbacks are called directly with null GL objects. onSurfaceChanged allocates
        // the targets and loads the background chosen by background_texture.
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, 480, 800)
        assertEquals(3, render.loadedTextureNumber)

        // The preview applies the provider's values at once.
        val preview = EngineHost.create(preview = true)
        // The preview engine applies settings without a delay, so the stored force is already in
        // its config.
        preview.onSurfaceCreated(preview.surfaceHolder)
        assertEquals(1234f, preview.render!!.config.SPLAT_FORCE)
    }

    @Test
    fun updateBroadcastAppliesTheProviderValuesAgain() {
        // start returns an engine that is already shown and set up, with its receiver registered.
        val render = EngineHost.start().render!!
        // vorticity is stored as a string but arrives in CURL as a float. bloom set to false must
        // clear both the flag and the keyword.
        prefs.edit().putString("vorticity", "12.5").putBoolean("gravity", true).putFloat("gravity_force", 0.9f)
            .putBoolean("bloom", false).commit()
        // The intent is limited to this package, like the one the preset screen sends.
        EngineHost.context.sendBroadcast(
            Intent(WallpaperServiceNative.ACTION_UPDATE_WALLPAPER).setPackage(EngineHost.context.packageName)
        )
        // Idling the main looper with no delay delivers the broadcast, which reapplies the
        // provider's values.
        EngineHost.idle(0)
        assertEquals(12.5f, render.config.CURL)
        assertTrue(render.config.GRAVITY)
        assertEquals(0.9f, render.config.GRAVITY_FORCE)
        assertFalse(render.config.BLOOM || "BLOOM" in render.keywords)
    }

    @Test
    fun touchSplatsMirroredInTheStoredColourAndNotWhenOff() {
        val engine = EngineHost.create()
        // These are stored before the surface is shown, so setUp picks up HORIZONTAL mirroring and
        // green.
        prefs.edit().putString("mirror", "HORIZONTAL").putString("store_color", "#00ff00").commit()
        EngineHost.showSurface(engine)
        val render = engine.render!!

        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f, 200f))
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 140f, 260f))
        // A down followed by a move gives one splat plus its mirror. waitFor polls because touch
        // handling runs off the calling thread.
        val splats = EngineHost.waitFor { render.splatQueue.toList().takeIf { it.size == 2 } }
        // The mirror reflects x about the centre and negates dx. For example, a splat at x 0.2
        // gets its mirror at 0.8.
        assertEquals(1f - splats[0].x, splats[1].x, 1e-6f)
        assertEquals(-splats[0].dx, splats[1].dx, 0f)
        assertTrue(splats[0].dy < 0f) // moved down the screen
        assertArrayEquals(floatArrayOf(0f, 1f, 0f), splats[0].color, 0f)
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 140f, 260f))
        // ACTION_UP removes the pointer. Waiting until the map is empty gives the next part a
        // clean start.
        EngineHost.waitFor { render.pointers.isEmpty().takeIf { it } }

        // With touch off, events are dropped: the queue keeps only the two earlier splats and no
        // pointer is created. The sleep gives any queued handling time to appear.
        prefs.edit().putBoolean("touch", false).commit()
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10f, 10f))
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60f, 90f))
        Thread.sleep(200)
        assertEquals(2, render.splatQueue.size)
        assertTrue(render.pointers.isEmpty())
    }

    @Test
    fun touchReachesTheRendererAfterTheFrameworkRecyclesTheEvent() {
        val engine = EngineHost.start()
        val render = engine.render!!
        // The renderer is held back until the framework has recycled the event and reused it.
        val gate = CountDownLatch(1)
        // Reads the private fluid field by reflection so its delegate can be replaced with one
        // that blocks until the gate opens.
        val fluid = engine.javaClass.getDeclaredField("fluid").apply { isAccessible = true }.get(engine)
            as WallpaperServiceNative.FluidSimulatorSurfaceViewLive
        fluid.setDelegate(object : DealTouchEvent {
            // The delegate waits on the gate, so the renderer sees the event only after it has
            // been recycled and reused by the next obtain.
            override fun onTouchEvent(e: MotionEvent) = gate.await().let { render.onTouchEvent(e) }
        })
        val down = touch(MotionEvent.ACTION_DOWN, 100f, 200f)
        engine.onTouchEvent(down)
        down.recycle() // as WallpaperService does once onTouchEvent returns
        touch(MotionEvent.ACTION_UP, 0f, 0f) // takes the recycled event
        gate.countDown()
        // A texcoordX above zero means the pointer holds the down's 100 px position, not the zero
        // of the reused event.
        assertTrue(EngineHost.waitFor { render.pointers[0] }.texcoordX > 0f)
    }

    @Test
    fun hiddenPausesShownResumesDestroyReleases() {
        val engine = EngineHost.start()
        val render = engine.render!!
        // The texture count is sampled before allocation, so after destroy and one frame it must
        // come back to exactly this value.
        val before = countTextures
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, 480, 800)

        // Hiding the engine pauses autoplay through a flag the renderer exposes, and showing it
        // clears the flag.
        engine.onVisibilityChanged(false)
        assertTrue(render.autoplayPaused.value)
        engine.onVisibilityChanged(true)
        assertFalse(render.autoplayPaused.value)

        // onDestroy ends autoplay, unregisters the receiver and only requests a release. The GL
        // objects are freed in the next onDrawFrame, which stands in for the GL thread.
        engine.onDestroy()
        assertEquals("finishAutoplay", render.getAutoplay())
        assertEquals(0, updateReceivers())
        assertTrue(render.releaseRequested)
        render.onDrawFrame(null) // the GL thread does the release
        assertEquals(before, countTextures)
        assertFalse(render.framebuffersReady || render.releaseRequested)
    }

    @Test
    fun framesRunEveryPassAfterASplat() {
        val render = EngineHost.start().render!!
        render.onSurfaceCreated(null, null)
        // before is sampled after onSurfaceCreated, so the count covers only the targets made in
        // onSurfaceChanged.
        val before = countTextures
        render.onSurfaceChanged(null, 480, 800)
        // dye 2, velocity 2, divergence, curl, pressure 2, bloom 1 + 7 halvings, sunrays 2
        assertEquals(before + 18, countTextures)
        // Each has a framebuffer of its own, never the screen's (0).
        @Suppress("UNCHECKED_CAST")
        val framebuffers = (render.javaClass.getDeclaredMethod("allFramebuffers").apply { isAccessible = true }
            .invoke(render) as List<FBO>).map { it.fbo }
        // allFramebuffers is private and is called by reflection. Eighteen distinct non-zero ids
        // mean no two targets share a framebuffer and none of them draws to the default one.
        assertTrue(0 !in framebuffers && framebuffers.distinct().size == 18)

        // Gravity is turned on so the frame also runs with that pass. The down and move then queue
        // exactly one splat.
        render.enableDisable("gravity", true)
        render.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f, 100f))
        render.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200f, 300f))
        assertEquals(1, render.splatQueue.size)
        render.clearView()
        // onDrawFrame drains the splat queue, applying each queued splat within the frame.
        render.onDrawFrame(null)
        assertTrue(render.splatQueue.isEmpty())

        // The background texture follows texture_number; a missing one falls back to 0.
        render.setQuality("texture_number", 4)
        // The texture is loaded only when a frame is drawn, so loadedTextureNumber is checked
        // after each onDrawFrame.
        render.onDrawFrame(null)
        assertEquals(4, render.loadedTextureNumber)
        render.setQuality("texture_number", 9)
        render.onDrawFrame(null)
        assertEquals(0, render.loadedTextureNumber)

        val file = File.createTempFile("frame", ".png")
        // saveFrameTo only schedules the capture; the file is written during the next frame. Its
        // first four bytes are then compared with the start of the PNG signature.
        render.saveFrameTo(file)
        render.onDrawFrame(null)
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()),
            file.readBytes().copyOf(4))
        file.delete()
    }

    @Test
    fun autoplayMovesItsPointerPausesAndStops() {
        val engine = EngineHost.create()
        // autoplay and speed are stored before the surface is shown, so setUp starts playback.
        prefs.edit().putBoolean("autoplay", true).putString("speed", "60").commit()
        EngineHost.showSurface(engine)
        val render = engine.render!!
        EngineHost.idle(1000) // the speed, which starts playback, is sent a second after setUp
        assertEquals("startAutoplay", render.getAutoplay())
        assertEquals(60, render.speed)
        // Autoplay puts its own pointer at firstPointer and keeps queueing splats.
        EngineHost.waitFor { render.pointers[render.firstPointer] }
        EngineHost.waitFor { render.splatQueue.size.takeIf { it > 5 } }

        engine.onVisibilityChanged(false)
        // After a 100 ms settle for any splat already in flight, the queue size must hold steady
        // for another 200 ms while hidden.
        Thread.sleep(100)
        val held = render.splatQueue.size
        Thread.sleep(200)
        assertEquals(held, render.splatQueue.size)
        engine.onVisibilityChanged(true)
        // Showing the engine again resumes playback, so the queue grows past its held size.
        EngineHost.waitFor { render.splatQueue.size.takeIf { it > held } }

        prefs.edit().putBoolean("autoplay", false).commit()
        // Calling setUp directly with autoplay off stops playback and removes its pointer.
        engine.setUp()
        assertEquals("stopAutoplay", render.getAutoplay())
        EngineHost.waitFor { render.pointers.isEmpty().takeIf { it } }
    }
}
