/*
 * Robolectric tests of the in-app simulation screen. The first builds ViewActivity from stored
 * preferences. It checks that the FluidSimulatorRender behind the first child of container_native
 * picked those preferences up and turns touch gestures into queued splats, in arrival order. The
 * second drives the preset bottom sheet and its RecyclerView cards through save, load and remove,
 * checking preferences, database rows, the renderer and the broadcast sent. Both tests share the
 * app's default-named SharedPreferences file and wait in two ways: real-time polling for work the
 * renderer does on another thread, and advancing the paused main looper for work posted to it.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.alridex.slimefluids.R
import com.alridex.slimefluids.WallpaperServiceNative
import com.alridex.slimefluids.utils.DBGetter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewActivityTest {
    /**
     * The app's default preference file, so what the test writes here is what the activity and
     * RenderSettings read, as the SPLAT_RADIUS assertion shows.
     */
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.alridex.slimefluids_preferences", Context.MODE_PRIVATE)

    /** The simulation view has the renderer with the stored settings; a touch reaches it. */
    @Test
    fun showsTheSimulationWithTheStoredSettings() {
        // Defaults go in first and splat_size is overridden after, so the assertion below proves
        // the stored value, not a default, reached SPLAT_RADIUS.
        RenderSettings(prefs) { null }.setFirstRunDefaults()
        prefs.edit().putString("splat_size", "0.3").commit()
        // setup() runs create, start, resume and visible, so the view tree and the renderer exist
        // before the lookups below.
        val activity = Robolectric.buildActivity(ViewActivity::class.java).setup().get()

        // The test relies on the surface view being the container's first child; a different child
        // there fails the cast.
        val view = activity.findViewById<FrameLayout>(R.id.container_native).getChildAt(0) as FluidSimulatorSurfaceView
        val render = view.delegate as FluidSimulatorRender
        assertEquals(0.3f, render.config.SPLAT_RADIUS)

        // Each event gets a fresh uptime and a fixed y of 60, so only x varies; moving from 50 to
        // 90 is a rightward drag.
        fun touch(action: Int, x: Float) =
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 60f, 0))
        // Polls in real time rather than idling the looper, because the renderer's work runs off
        // the main thread; after 5 s it gives up silently and the assertion reports the failure.
        fun waitUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!done() && System.currentTimeMillis() < end) Thread.sleep(10)
        }
        touch(MotionEvent.ACTION_DOWN, 50f)
        touch(MotionEvent.ACTION_MOVE, 90f)
        touch(MotionEvent.ACTION_UP, 90f)
        // Done only when a splat is queued and the UP has emptied the pointer list, so the whole
        // gesture has been handled.
        waitUntil { render.splatQueue.isNotEmpty() && render.pointers.isEmpty() }
        // The finger moved right, from 50 to 90, so the first splat's dx is positive.
        assertTrue(render.splatQueue.peek()!!.dx > 0f)

        // The delegate takes one event at a time off the main thread, in arrival order, even when
        // the DOWN takes a while: the MOVE after it splats.
        val joined = view.delegate!!
        // Wraps the current delegate: only DOWN events are held back 100 ms, then every event is
        // forwarded unchanged.
        view.delegate = object : DealTouchEvent {
            override fun onTouchEvent(e: MotionEvent) {
                if (e.action == MotionEvent.ACTION_DOWN) Thread.sleep(100)
                joined.onTouchEvent(e)
            }
        }
        // The move goes left, from 50 to 20, so a negative dx on the newest splat shows that this
        // MOVE was handled after its slow DOWN.
        touch(MotionEvent.ACTION_DOWN, 50f)
        touch(MotionEvent.ACTION_MOVE, 20f)
        // The first gesture's splat is still queued, so a size of 2 means this gesture added
        // exactly one.
        waitUntil { render.splatQueue.size == 2 }
        assertTrue(render.splatQueue.last().dx < 0f)
    }

    /** Save the settings as a preset, load it back, remove it, all from the list's cards. */
    @Test
    fun savesLoadsAndRemovesACustomPreset() {
        val activity = Robolectric.buildActivity(ViewActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.preset_recycler_view)
        // Looks a card up by adapter position; the !! fails the test when that position is not
        // laid out.
        fun card(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet_presets))
        activity.findViewById<View>(R.id.fast_manage_presets).performClick()
        // The sheet's state change runs through the paused main looper; one second of looper time
        // lets it settle at EXPANDED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        // Card 0 saves the current settings: afterwards the sheet hides, the list shows two cards
        // and the database holds exactly one row.
        card(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        assertEquals(2, list.adapter!!.itemCount)
        val saved = DBGetter(activity).getAll().single()
        // The preset's value is a JSON object keyed by preference name, checked here through
        // splat_size.
        assertEquals("0.05", JSONObject(saved.preset_value).getString("splat_size"))

        val render = (activity.findViewById<FrameLayout>(R.id.container_native).getChildAt(0) as FluidSimulatorSurfaceView).delegate as FluidSimulatorRender
        // Changes both the stored settings and the live renderer, so loading the preset has to
        // reset each of them.
        prefs.edit().putString("splat_size", "0.9").putBoolean("bloom", false).commit()
        render.setSize("splat", 0.9f)
        // Card 1 is the preset just saved; tapping it loads it.
        card(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Loading writes the preset's values back into preferences, including bloom, which was
        // true when saved, and pushes the splat size to the renderer.
        assertEquals("0.05", prefs.getString("splat_size", null))
        assertTrue(prefs.getBoolean("bloom", false))
        assertEquals(0.05f, render.config.SPLAT_RADIUS)
        // Loading also sends exactly one broadcast, limited to the app's own package, with the
        // wallpaper's update action.
        val sent = shadowOf(activity.application).broadcastIntents.single()
        assertEquals(WallpaperServiceNative.ACTION_UPDATE_WALLPAPER, sent.action)
        assertEquals(activity.packageName, sent.`package`)

        // A card that showed the add-new item, bound again to the saved preset, shows its buttons.
        val adapter = list.adapter as CustomPresetAdapter
        // Uses the public adapter entry points to reuse one holder as the list would: it is bound
        // first to position 0, the add-new card, then to position 1.
        val recycled = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }
        adapter.bindViewHolder(recycled, 1)
        assertEquals(View.VISIBLE, recycled.itemView.findViewById<View>(R.id.upload_preset).visibility)
        assertEquals(View.VISIBLE, recycled.itemView.findViewById<View>(R.id.remove_preset).visibility)

        // The saved card's remove button deletes both the card and its database row.
        card(1).findViewById<View>(R.id.remove_preset).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(DBGetter(activity).getAll().isEmpty())
    }
}
