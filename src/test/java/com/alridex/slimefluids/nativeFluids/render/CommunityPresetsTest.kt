/*
 * Runs the preset upload and community flows of ViewActivity against a Java server in its own
 * process on a loopback port, reached through the app's community_url metadata. startServer picks
 * a free port, starts the server on a fresh data directory and waits until its index answers. Only
 * then does it build the activity, so the URL is in place before the activity reads it. Network
 * callbacks land on the main looper, so every wait goes through poll, which idles that looper
 * between checks, and settledSnack reads the newest snackbar after a short pause. stopServer ends
 * the process and deletes the data after each test.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alridex.slimefluids.R
import com.alridex.slimefluids.utils.ActionLimitManager
import com.alridex.slimefluids.utils.DBGetter
import com.google.android.material.snackbar.Snackbar
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files

/** Upload and community presets against the stand-in server (stubs/server), started here on a free port. */
@RunWith(RobolectricTestRunner::class)
class CommunityPresetsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new temp directory for each test instance holds the server's data, its log and any seeded
     * presets.
     */
    private val data = Files.createTempDirectory("community").toFile()
    private var server: Process? = null
    private lateinit var url: String

    private fun startServer(): ViewActivity {
        // Binding port 0 on loopback lets the system choose a free port; closing the socket leaves
        // that port for the server.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        url = "http://127.0.0.1:$port/"
        // Runs the server's single Java source file with the test JVM's own launcher. Output and
        // errors go to a log file, which the community test later reads to find the cover request.
        server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "stubs/server/CommunityServer.java", "$port", data.path)
            .redirectErrorStream(true).redirectOutput(File(data, "log")).start()
        // Allows up to 30 seconds for startup, and counts the server as ready once index.php
        // parses as a JSON array.
        poll(30000) { runCatching { list() }.isSuccess }
        // The URL is written into the package metadata before the activity is built.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo.metaData.putString("community_url", url)
        return Robolectric.buildActivity(ViewActivity::class.java).setup().get()
    }

    @After
    fun stopServer() {
        // destroy is followed by waitFor so the process has exited before its directory is
        // deleted.
        server?.destroy()
        server?.waitFor()
        data.deleteRecursively()
    }

    /**
     * url ends with a slash, so paths are appended without adding one.
     */
    private fun get(path: String) = URL(url + path).readBytes()
    private fun list() = JSONArray(String(get("index.php")))

    /** Retrofit calls back on the main looper: idle it while waiting. */
    private fun poll(millis: Long = 10000, done: () -> Boolean) {
        // The test fails once the deadline passes. Each round idles the main looper so posted
        // callbacks run, then sleeps 20 ms.
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits a moment for anything sent, then the text of the snackbar shown last. */
    private fun settledSnack(activity: ViewActivity): String {
        // Sleeps first so replies still in flight can arrive, then idles the looper so any
        // snackbar they trigger is shown.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.findViewById<ViewGroup>(R.id.main_coorinator)
        // Takes the last snackbar layout under the coordinator, which is the one added most
        // recently. It throws when there is none, which the upload test's poll absorbs with
        // runCatching.
        val bar = (0 until root.childCount).map { root.getChildAt(it) }.last { it is Snackbar.SnackbarLayout }
        return bar.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }

    /** A saved preset is uploaded from its card after the dialog; past the day's limit nothing is sent. */
    @Test
    fun uploadsASavedPresetWithinTheDailyLimit() {
        val activity = startServer()
        activity.saveCustomPreset()
        // The GL thread does not run here: one frame drawn by hand writes the cover.
        val render = (activity.findViewById<FrameLayout>(R.id.container_native).getChildAt(0)
            as FluidSimulatorSurfaceView).delegate as FluidSimulatorRender
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, 8, 8)
        render.onDrawFrame(null)
        shadowOf(Looper.getMainLooper()).idle()
        // single requires exactly one saved preset: the one just created.
        val saved = DBGetter(activity).getAll().single()
        fun upload() {
            activity.findViewById<RecyclerView>(R.id.preset_recycler_view).findViewHolderForAdapterPosition(1)!!
                .itemView.findViewById<View>(R.id.upload_preset).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        upload()
        poll { list().length() == 1 }
        val preset = list().getJSONObject(0)
        assertEquals(saved.name, preset.getString("name"))
        assertEquals(saved.preset_value, preset.getString("preset_value"))
        // cover_path comes back relative: its first two characters are dropped before it is joined
        // to the server URL. The server must return the same bytes as the local cover.
        assertArrayEquals(File(saved.cover_path).readBytes(), get(preset.getString("cover_path").substring(2)))
        poll { runCatching { settledSnack(activity) == "Preset uploaded" }.getOrDefault(false) }

        assertTrue(ActionLimitManager.getInstance(activity).canPerformAction()) // the day's second action
        // The second upload is refused with the limit message. Nothing reaches the server, so the
        // list keeps one entry.
        upload()
        assertEquals("You reached today's upload limit", settledSnack(activity))
        assertEquals(1, list().length())
    }

    /** The community tab lists the server's presets; a like counts once and is kept; a tap loads one. */
    @Test
    fun listsLikesOnceAndLoadsCommunityPresets() {
        // Seeds two presets as tab-separated rows, with URL-encoded preset JSON in the last
        // column. The card at position 0 shows 3 likes, so the preset with id 2 comes first.
        File(data, "presets.tsv").writeText("1\t0\t./drawable/preset_1.png\tCalm\t%7B%7D\n" +
            "2\t3\t./drawable/preset_2.png\tWaves\t%7B%22splat_size%22%3A%220.4%22%7D\n")
        File(data, "drawable").mkdirs()
        // Only preset 2 has a cover file. The test waits until the server log shows that file
        // served with status 200.
        File(data, "drawable/preset_2.png").writeBytes(byteArrayOf(1))
        val activity = startServer()
        val communityList = activity.findViewById<RecyclerView>(R.id.community_preset_recycler_view)
        val progress = activity.findViewById<View>(R.id.progressBarCommunityPreset)

        activity.findViewById<View>(R.id.community_preset_tab).performClick()
        // The progress bar shows while the fetch runs and is hidden once both items have arrived.
        assertEquals(View.VISIBLE, progress.visibility)
        poll { communityList.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, progress.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.preset_recycler_view).visibility)
        shadowOf(Looper.getMainLooper()).idle()
        val card = communityList.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("3", card.findViewById<TextView>(R.id.likes_tv).text.toString())
        poll { File(data, "log").readText().contains("GET /drawable/preset_2.png -> 200") } // its cover

        card.findViewById<View>(R.id.like).performClick()
        // A like raises the server's count to 4. The id is kept locally and stored in
        // liked_presets as the string 2.
        poll { list().getJSONObject(0).getString("stars") == "4" }
        poll { activity.getLikedArrayList() == listOf(2) }
        val prefs = activity.getSharedPreferences("com.alridex.slimefluids_preferences", Context.MODE_PRIVATE)
        assertEquals("2", prefs.getString("liked_presets", null))
        // A second tap on the same card is refused in the app, so the server count stays at 4.
        card.findViewById<View>(R.id.like).performClick()
        assertEquals("You already liked this preset", settledSnack(activity))
        assertEquals("4", list().getJSONObject(0).getString("stars"))

        // Tapping the card loads its preset into prefs; here splat_size becomes 0.4, from the
        // seeded JSON.
        card.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0.4", prefs.getString("splat_size", null))
    }

    /** A failed fetch hides the progress bar and ends in the error snackbar. */
    @Test
    fun failedFetchEndsInASnack() {
        val activity = startServer()
        // The server is stopped after the activity is built, so the fetch started from the tab
        // must fail.
        server!!.destroy()
        server!!.waitFor()
        activity.findViewById<View>(R.id.community_preset_tab).performClick()
        val progress = activity.findViewById<View>(R.id.progressBarCommunityPreset)
        poll { progress.visibility == View.GONE }
        assertTrue(settledSnack(activity).startsWith("Community presets failed"))
    }
}
