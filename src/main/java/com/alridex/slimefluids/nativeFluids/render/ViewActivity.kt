/*
 * Runs the fluid simulation in a GL surface inside the presets sheet's screen, with
 * SharedPreferences as the one place every setting lives. onCreate builds RenderSettings over
 * those preferences, then the renderer and surface, then the built-in, custom and community lists,
 * in that order. Built-in, custom and community presets all end in applyPreset, which writes the
 * preferences in one editor and then calls applyPreferences. applyPreferences pushes the values to
 * this renderer and signals the wallpaper. Custom presets are database rows mirrored into
 * customPresets. Community presets, uploads and likes go through apiService, whose callbacks touch
 * views and lists directly.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alridex.slimefluids.R
import com.alridex.slimefluids.WallpaperServiceNative
import com.alridex.slimefluids.utils.ActionLimitManager
import com.alridex.slimefluids.utils.AddItem
import com.alridex.slimefluids.utils.ApiService
import com.alridex.slimefluids.utils.DBGetter
import com.alridex.slimefluids.utils.DBManager
import com.alridex.slimefluids.utils.niceSwitch.DbItemList
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.io.File
import java.lang.reflect.Modifier
import java.text.DateFormat
import java.util.Date

import timber.log.Timber

/**
 * The in-app screen: the simulation with the stored settings, and the presets sheet. The stored
 * settings reach the renderer through RenderSettings, the same code the wallpaper engine uses.
 */
class ViewActivity : AppCompatActivity() {
    private val prefName = "com.alridex.slimefluids_preferences"

    /**
     * These are internal rather than private because the top-level extension functions in
     * ViewActivityCommunity.kt and ViewActivityPresets.kt cannot reach private members.
     */
    internal lateinit var sharedPreferences: SharedPreferences
    internal lateinit var settings: RenderSettings
    internal lateinit var render: FluidSimulatorRender
    private lateinit var fluid: FluidSimulatorSurfaceView
    internal lateinit var airPointer: AirPointer

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var dbManager: DBManager

    // The adapter keeps this list by reference: its first item is "add_new_preset", then the
    // stored presets newest first.
    private val customPresets = ArrayList<DbItemList>()
    private lateinit var customPresetAdapter: CustomPresetAdapter

    // Kept in the preferences as "1,2,3"; the adapter holds this same list.
    private val likedList = ArrayList<Int>()

    // The server's list, shown by the community tab (ViewActivityCommunity.kt).
    internal val communityPresets = ArrayList<DbItemList>()

    /** The community_url meta-data of the manifest: the API's base URL and the covers' base. */
    val communityUrl: String by lazy {
        // The double bang and the unchecked metaData throw on first access when the manifest has
        // no such entry, so every community call depends on it.
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("community_url")!!
    }

    /**
     * Built on first use, from the community_url meta-data of the manifest. Callbacks run on the
     * main thread.
     */
    internal val apiService: ApiService by lazy {
        // Retrofit rejects a base URL whose path does not end in "/", so the meta-data value must
        // end with one.
        Retrofit.Builder()
            .baseUrl(communityUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .build()
            .create(ApiService::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.native_main)

        sharedPreferences = getSharedPreferences(prefName, MODE_PRIVATE)
        // The renderer is passed as a lambda evaluated on each call, which lets settings exist
        // before render is assigned below. Invoking it before then would throw, since render is
        // lateinit.
        settings = RenderSettings(sharedPreferences) { render }
        // The app may start before any wallpaper engine has written the defaults.
        settings.setFirstRunDefaults()

        // Built as the wallpaper engine builds its own; the manifest requires GL ES 2.
        render = FluidSimulatorRender(this)
        // Falls back to 128 when nothing is stored. The value must be set before setRenderer
        // starts the GL thread.
        render.config.SIM_RESOLUTION = settings.getSharedPreferencesInt("sim_res", 128)
        render.config.DYE_RESOLUTION =
            settings.getQualityValue(settings.getSharedPreferencesString("quality", ""))
        fluid = FluidSimulatorSurfaceView(this)
        fluid.delegate = render
        // GLSurfaceView accepts the client version only before setRenderer, so these lines keep
        // this order. Preserving the context on pause lets GL objects outlive onPause where the
        // device allows it.
        fluid.setEGLContextClientVersion(2)
        fluid.preserveEGLContextOnPause = true
        fluid.setRenderer(render)
        // Index 0 puts the surface beneath the container's other children, so the sheet and
        // buttons draw over it.
        findViewById<FrameLayout>(R.id.container_native).addView(fluid, 0)
        airPointer = AirPointer(this, fluid)
        // setUp pushes the stored values into the renderer. It therefore comes after render, fluid
        // and airPointer exist.
        settings.setUp()
        setUpPresetLists()

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_presets))
        // isHideable is set first, because the behavior ignores STATE_HIDDEN on a sheet that
        // cannot hide.
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        findViewById<View>(R.id.fast_manage_presets).setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // For example, "3,7" yields [3, 7]. Entries that are not integers are dropped, so an unset
        // value leaves the list empty.
        sharedPreferences.getString("liked_presets", "")!!.split(",").mapNotNullTo(likedList) { it.toIntOrNull() }

        // open() returns the manager itself. It stays open for the activity's life and is closed
        // in onDestroy.
        dbManager = DBManager(this).open()
        customPresets.add(DbItemList(0, "add_new_preset", "", "", "0"))
        customPresets.addAll(DBGetter(this).getAll())
        customPresetAdapter = CustomPresetAdapter(this, customPresets)
        val presetList = findViewById<RecyclerView>(R.id.preset_recycler_view)
        presetList.adapter = customPresetAdapter
        // The visibility set here is what loadCustomPreset reads to choose its list. Each tab must
        // therefore leave exactly one of the two lists VISIBLE.
        findViewById<View>(R.id.custom_preset_tab).setOnClickListener {
            presetList.visibility = View.VISIBLE
            findViewById<View>(R.id.community_preset_recycler_view).visibility = View.GONE
        }
        setUpCommunityPresets()
    }

    override fun onResume() {
        super.onResume()
        // GLSurfaceView needs these lifecycle calls forwarded to pause and resume its render
        // thread. Autoplay is held while the screen is not shown.
        fluid.onResume()
        render.setAutoplayPause(false)
    }

    override fun onPause() {
        super.onPause()
        fluid.onPause()
        render.setAutoplayPause(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each release matches something acquired in onCreate: the pointer, autoplay, the
        // renderer's buffers and the open database.
        airPointer.release()
        settings.autoPlay("finishAutoplay")
        render.releaseBuffers()
        dbManager.close()
    }

    /**
     * Sends the stored settings to the in-app simulation and tells the wallpaper to reload them.
     * The broadcast stays in this package; the wallpaper's receiver is not exported.
     */
    fun applyPreferences() {
        settings.setUp()
        sendBroadcast(Intent(WallpaperServiceNative.ACTION_UPDATE_WALLPAPER).setPackage(packageName))
    }

    /**
     * Stores the current settings as a new preset, its cover the next frame drawn. The preset's
     * JSON is an AddItem, whose field names are the preference keys.
     */
    fun saveCustomPreset() {
        // The preference map goes through a JSON tree, so each key fills the AddItem field of the
        // same name. Keys with no such field, such as liked_presets, are dropped by Gson.
        val addItem = Gson().fromJson(Gson().toJsonTree(sharedPreferences.all), AddItem::class.java)
        // The millisecond timestamp keeps cover names distinct between saves.
        val cover = File(filesDir, "preset_" + System.currentTimeMillis() + ".png")
        // Written from the GL thread; the adapter retries the file for three seconds.
        render.saveFrameTo(cover)
        val name = DateFormat.getDateTimeInstance().format(Date())
        // The stored text is what loadCustomPreset later parses back into an AddItem. Stars start
        // at "0".
        dbManager.insert(name, addItem.toString(), cover.absolutePath, "0")
        val last = dbManager.get_last()
        // If the cursor is empty, the row is not mirrored into the list, and it appears only when
        // onCreate reads the database again. The cursor is closed in either case.
        if (last.count > 0) {
            // Column 0 is the id the database assigned, which removePreset later matches on.
            customPresets.add(DbItemList(last.getInt(0), name, addItem.toString(), cover.absolutePath, "0"))
            customPresetAdapter.addItemAndRefresh()
        }
        last.close()
        Timber.tag("ViewActivity").d("Preset saved: %s", name)
    }

    /**
     * Writes the preset at this position of the shown list (custom or community) to the
     * preferences and applies it; a string the preset does not hold is removed.
     */
    fun loadCustomPreset(position: Int) {
        // Both tabs share this method, and the shown list's visibility decides which array the
        // position indexes.
        val community = findViewById<View>(R.id.community_preset_recycler_view).visibility == View.VISIBLE
        val addItem = Gson().fromJson((if (community) communityPresets else customPresets)[position].preset_value, AddItem::class.java)
        applyPreset {
            // Only AddItem's own declared fields are walked. Static ones are skipped, and
            // isAccessible lets private fields be read.
            for (field in AddItem::class.java.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                field.isAccessible = true
                // Reflection hands back boxed values, so an Int field holding 128 goes through
                // putInt. A null field removes the key, so its reader's default applies. A field
                // of any other type matches no branch and leaves its preference unchanged.
                when (val value = field.get(addItem)) {
                    is String -> putString(field.name, value)
                    is Int -> putInt(field.name, value)
                    is Float -> putFloat(field.name, value)
                    is Boolean -> putBoolean(field.name, value)
                    null -> remove(field.name)
                }
            }
        }
    }

    /**
     * Writes a preset's values to the preferences and applies them. As the wallpaper's receiver
     * does, running autoplay stops before the new paths come.
     */
    internal fun applyPreset(write: SharedPreferences.Editor.() -> Unit) {
        // Autoplay is stopped and its paths and coroutines are cleared only when it is on.
        if (settings.getSharedPreferencesBoolean("autoplay", false)) {
            settings.autoPlay("stopAutoplay")
            render.cleanPathsAndCoroutines()
        }
        // All writes share one editor. SharedPreferences.apply updates memory at once, so
        // applyPreferences right after reads the new values while the disk write runs later.
        sharedPreferences.edit().apply(write).apply()
        applyPreferences()
        render.clearView()
    }

    fun removePreset(id: Int) {
        // The list is searched only to find the cover file. An id that is not in the list still
        // has its database row removed.
        customPresets.firstOrNull { it.id == id }?.let { File(it.cover_path).delete() }
        dbManager.remove(id.toLong())
    }

    fun hideBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun showSnack(text: String, isError: Boolean) {
        Snackbar.make(findViewById(R.id.main_coorinator), text, Snackbar.LENGTH_LONG)
            .setBackgroundTint(Color.parseColor(if (isError) "#b3261e" else "#2e7d32"))
            .setTextColor(Color.WHITE)
            .show()
    }

    /**
     * Asks before uploading; the day's limit is counted only for a confirmed upload.
     */
    fun uploadPresetDialog(presetName: String, presetValue: String, stars: Int, coverPath: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.upload_preset)
            .setMessage(presetName)
            .setPositiveButton(R.string.upload) { _, _ ->
                if (ActionLimitManager.getInstance(this).canPerformAction()) {
                    uploadPreset(presetName, presetValue, stars, coverPath)
                } else {
                    showSnack("You reached today's upload limit", true)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun uploadPreset(presetName: String, presetValue: String, stars: Int, coverPath: String) {
        // Each text field becomes its own plain-text multipart part.
        val text = MediaType.get("text/plain")
        val cover = File(coverPath)
        // The cover is read only when the request is sent, so a missing file surfaces in onFailure
        // rather than here.
        val image = MultipartBody.Part.createFormData(
            "image", cover.name, RequestBody.create(MediaType.get("image/png"), cover)
        )
        apiService.insertData(
            RequestBody.create(text, presetName),
            RequestBody.create(text, presetValue),
            RequestBody.create(text, stars.toString()),
            image
        ).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // isSuccessful means a 2xx status. Any other status is shown by its code, for
                // example "Upload failed: 500".
                if (response.isSuccessful) {
                    showSnack("Preset uploaded", false)
                } else {
                    showSnack("Upload failed: " + response.code(), true)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Timber.tag("ViewActivity").e(t, "Upload failed")
                showSnack("Upload failed: " + t.message, true)
            }
        })
    }

    fun updateStars(id: Int, stars: Int) {
        // The body is JSON such as {"id":5,"stars":3}.
        val requestBody = JsonObject()
        requestBody.addProperty("id", id)
        requestBody.addProperty("stars", stars)
        apiService.updateStars(requestBody).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // The like is recorded locally only after the server accepts it, and the whole
                    // list is rewritten as comma-joined text.
                    likedList.add(id)
                    sharedPreferences.edit().putString("liked_presets", likedList.joinToString(",")).apply()
                    showSnack("Thanks for your like", false)
                } else {
                    showSnack("Like failed: " + response.code(), true)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Timber.tag("ViewActivity").e(t, "Like failed")
                showSnack("Like failed: " + t.message, true)
            }
        })
    }

    /**
     * Returns the live list, not a copy, so the caller sees later likes.
     */
    fun getLikedArrayList(): ArrayList<Int> = likedList
}
