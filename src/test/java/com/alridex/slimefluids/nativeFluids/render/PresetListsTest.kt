/*
 * Taps cards in ViewActivity's preset and texture lists. Each tap must write shared preferences,
 * update the live renderer config and send exactly one update broadcast to the wallpaper. tap
 * scrolls the card into view and runs the main looper for a second before and after the click, so
 * layout and posted work finish. spinners reports which visible cards show the selection
 * animation, which must move to the tapped card.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alridex.slimefluids.R
import com.alridex.slimefluids.WallpaperServiceNative
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PresetListsTest {
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.alridex.slimefluids_preferences", Context.MODE_PRIVATE)

    private fun tap(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The positions of the cards on screen that show the spinner. */
    private fun spinners(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.card_animation_view).visibility == View.VISIBLE }
        .map { list.getChildAdapterPosition(it) }

    private fun assertUpdateSent(activity: ViewActivity) {
        // single fails unless exactly one broadcast was sent. That broadcast must carry the update
        // action and be limited to this package.
        val sent = shadowOf(activity.application).broadcastIntents.single()
        assertEquals(WallpaperServiceNative.ACTION_UPDATE_WALLPAPER, sent.action)
        assertEquals(activity.packageName, sent.`package`)
    }

    /** A built-in preset card stores its preset, the simulation takes it, the wallpaper is told. */
    @Test
    fun tappingAPresetCardAppliesThatPreset() {
        val activity = Robolectric.buildActivity(ViewActivity::class.java).setup().get()
        // The fifth entry of the bundled presets.json is the expected preset, matching the card
        // tapped at position 4.
        val preset = activity.assets.open("presets.json").reader()
            .use { Gson().fromJson(it, Array<Preset>::class.java) }[4]
        val list = activity.findViewById<RecyclerView>(R.id.side_recycle_viewer)
        tap(list, 4)

        assertEquals(preset.splatRadius.toString(), prefs.getString("splat_size", null))
        assertEquals(preset.mirrorMode, prefs.getString("mirror", null))
        assertEquals(preset.dotsSize, prefs.getFloat("dots_size", 0f))
        // The test expects this preset to switch on both colorful and dots.
        assertTrue(prefs.getBoolean("colorful", false) && prefs.getBoolean("dots", false))
        assertEquals(preset.autoplayPathY2, prefs.getString("autoplay_pathy2", null))
        val config = activity.render.config
        assertEquals(preset.splatRadius, config.SPLAT_RADIUS)
        assertEquals(preset.dotsSize, config.DOTS_SIZE)
        assertTrue(config.COLORFUL && config.MIRROR_X)
        assertUpdateSent(activity)
        // Only the tapped card shows the spinner afterwards.
        assertEquals(listOf(4), spinners(list))
    }

    /** A texture card selects that background; the next frame loads its image. */
    @Test
    fun tappingATextureCardSelectsThatBackground() {
        // Writes the first-run defaults through a provider lambda that returns null. It then
        // selects texture 2, so the list opens with that card marked.
        RenderSettings(prefs) { null }.setFirstRunDefaults()
        prefs.edit().putInt("background_texture", 2).commit()
        val activity = Robolectric.buildActivity(ViewActivity::class.java).setup().get()
        val render = activity.render
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, 480, 800)
        val list = activity.findViewById<RecyclerView>(R.id.recycle_viewer_textures)
        assertEquals(listOf(2), spinners(list))
        tap(list, 4)

        // Choosing a texture also switches the background on.
        assertEquals(4, prefs.getInt("background_texture", -1))
        assertTrue(prefs.getBoolean("background", false))
        assertEquals(4, render.config.TEXTURE_NUMBER)
        assertUpdateSent(activity)
        assertEquals(listOf(4), spinners(list))
        // The next frame loads texture 4 and clears TEXTURE_CHANGED.
        render.onDrawFrame(null)
        assertFalse(render.config.TEXTURE_CHANGED)
        assertEquals(4, render.loadedTextureNumber)
    }
}
