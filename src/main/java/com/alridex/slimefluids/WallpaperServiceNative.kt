/*
 * Runs a fluid simulation as an Android live wallpaper, drawing with OpenGL ES 2 into the
 * wallpaper surface. Each engine builds a FluidSimulatorRender and a GLSurfaceView subclass whose
 * getHolder returns the engine's surface holder, so the GL thread draws into the wallpaper rather
 * than a window. Settings come from a content provider and are copied into local
 * SharedPreferences, then applied through RenderSettings.setUp. A preview engine pulls them when
 * its surface is created. A live engine applies stored settings 500 ms after surface creation and,
 * only after that, reloads on an update broadcast. Visibility changes pause or resume both the GL
 * thread and autoplay, and touches reach the renderer in order on a single background thread.
 */
package com.alridex.slimefluids

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.webkit.WebView

import com.alridex.slimefluids.nativeFluids.render.DealTouchEvent
import com.alridex.slimefluids.nativeFluids.render.FluidSimulatorRender
import com.alridex.slimefluids.nativeFluids.render.GLESUtils
import com.alridex.slimefluids.nativeFluids.render.RenderSettings

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import timber.log.Timber

class WallpaperServiceNative : WallpaperService() {
    companion object {
        const val ACTION_UPDATE_WALLPAPER = "com.alridex.slimefluids.UPDATE_WALLPAPER"
        /**
         * Shared by all engines of the process: each MyEngine init adds one, but onDestroy only
         * subtracts when the GL path was built. It appears only in log output.
         */
        var engineCount = 0
    }

    /**
     * Holds the most recently created engine; the view reads it on its first getHolder call and
     * keeps that holder from then on.
     */
    private var mEngine: MyEngine? = null

    override fun onCreateEngine(): Engine {
        mEngine = MyEngine()
        return mEngine!!
    }

    inner class MyEngine : Engine() {
        var render: FluidSimulatorRender? = null

        private var fluid: FluidSimulatorSurfaceViewLive? = null
        /**
         * Set by updateSharedPreferencesFromProvider and cleared by the loops that consume it, so
         * each pull leads to exactly one setUp.
         */
        var sharedPreferencesApplied = false
        /**
         * Becomes true only once the delayed setUp in onSurfaceCreated has run; until then the
         * receiver ignores update broadcasts.
         */
        var startWasInitiated = false
        private var supportLinearFiltering = false
        private var isRenderSet = false

        init {
            engineCount++
        }

        private val myContext: Context = this@WallpaperServiceNative
        private lateinit var sharedPreferences: SharedPreferences
        private lateinit var settings: RenderSettings
        /**
         * The same file name is read again in updateSharedPreferencesFromProvider, so provider
         * values land where RenderSettings reads them.
         */
        private val prefName = "com.alridex.slimefluids_preferences"

        private val updateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Timber.tag("NativeBuildLogWallpaper").d("Broadcast received!")
                // Handles only the update action, only on a non-preview engine, and only after the
                // first setUp has completed.
                if (intent?.action == ACTION_UPDATE_WALLPAPER && !isPreview && startWasInitiated) {
                    Timber.tag("NativeBuildLogWallpaper").d("Broadcast Update Wallpaper")
                    Timber.tag("NativeBuildLogWallpaper").e("Reload Engine: %s", engineCount)
                    // Autoplay is stopped and its paths and coroutines are cleared before new
                    // settings are written, so none of it keeps running under the old values.
                    if (getSharedPreferencesBoolean("autoplay", false)) {
                        autoPlay("stopAutoplay")
                        render!!.cleanPathsAndCoroutines()
                    }
                    updateSharedPreferencesFromProvider()
                    // The body clears the flag, so this loop runs at most once and acts as an if.
                    while (sharedPreferencesApplied) {
                        setUp()
                        render!!.clearView()
                        Timber.tag("NativeBuildLogWallpaper")
                            .e("Update Shared Preferences From Provider Done")
                        sharedPreferencesApplied = false
                    }
                }
            }
        }


        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            Timber.tag("NativeBuildLogWallpaper").e("On Wallpaper Create")

            if (!isPreview) {
                val filter = IntentFilter(ACTION_UPDATE_WALLPAPER)
                // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps the receiver from getting
                // broadcasts sent by other apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    myContext.registerReceiver(updateReceiver, filter, RECEIVER_NOT_EXPORTED)
                } else {
                    myContext.registerReceiver(updateReceiver, filter)
                }
                Timber.tag("NativeBuildLogWallpaper").d("Engine created and BroadcastReceiver registered.")
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.disableWebView()
            }
            sharedPreferences = myContext.getSharedPreferences(prefName, MODE_PRIVATE)
            // The lambda reads render at call time, so settings sees the renderer created further
            // down and any later replacement.
            settings = RenderSettings(sharedPreferences) { render }
            settings.setFirstRunDefaults()

            if (GLESUtils.isSupportEs2(myContext)) {
                if (!isRenderSet || fluid == null) {
                    render = FluidSimulatorRender(myContext)
                    render!!.setWallpaperSurface(true)
                    // SIM_RESOLUTION falls back to 128, and the quality key falls back to an empty
                    // string before getQualityValue maps it.
                    render!!.config.SIM_RESOLUTION = settings.getSharedPreferencesInt("sim_res", 128)
                    render!!.config.DYE_RESOLUTION =
                        settings.getQualityValue(settings.getSharedPreferencesString("quality", ""))

                    fluid = FluidSimulatorSurfaceViewLive(myContext)
                    fluid!!.setDelegate(render!!)

                    // GLSurfaceView needs the client version set before setRenderer, which starts
                    // the GL thread. Keeping the EGL context across onPause lets GL resources
                    // survive visibility changes.
                    fluid!!.setEGLContextClientVersion(2)
                    fluid!!.preserveEGLContextOnPause = true
                    fluid!!.setRenderer(render!!)
                    isRenderSet = true

                    checkSupportLinearFiltering()

                    setTouchEventsEnabled(true)
                }
            } else {
                Timber.tag("NativeBuildLogWallpaper")
                    .e("OpenGL ES 2.0 is not supported on this device.")
            }
        }

        override fun onDestroy() {

            super.onDestroy()
            // Teardown runs only if onCreate built the GL path. The receiver is unregistered only
            // inside this branch, just as it was registered only for non-preview engines.
            if (isRenderSet && fluid != null) {
                // The GL thread is paused and autoplay finished before buffers are released, and
                // the view is destroyed last.
                fluid!!.onPause()
                autoPlay("finishAutoplay")
                render!!.releaseBuffers()

                if (fluid != null) {
                    fluid!!.onDestroy()
                    fluid = null
                }

                if (!isPreview) {
                    myContext.unregisterReceiver(updateReceiver)
                    Timber.tag("NativeBuildLogWallpaper")
                        .d("Engine destroyed and BroadcastReceiver unregistered.")
                }

                engineCount--
            }
            Timber.tag("NativeBuildLogWallpaper").e("On Destroy Native Wallpaper")
        }

        /**
         * Copies every row of the provider's preferences table into local SharedPreferences. Each
         * row has key, value and type columns, and the value string is converted according to the
         * type. Rows with an unknown type are skipped. If any column is missing, nothing is
         * copied, and a null cursor also leaves the file unchanged. In every case the method ends
         * by setting sharedPreferencesApplied. A value such as "abc" with type Int makes toInt
         * throw.
         */
        fun updateSharedPreferencesFromProvider() {
            val uri =
                Uri.parse("content://com.alridex.slimefluids.preferencesprovider/preferences")
            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            val sharedPreferences: SharedPreferences =
                getSharedPreferences(prefName, MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            Timber.tag("NativeBuildLogWallpaper").d("Updating shared preferences from provider")
            cursor?.let {
                val keyIndex = it.getColumnIndex("key")
                val valueIndex = it.getColumnIndex("value")
                val typeIndex = it.getColumnIndex("type")

                if (keyIndex != -1 && valueIndex != -1 && typeIndex != -1) {
                    while (it.moveToNext()) {
                        val key = it.getString(keyIndex)
                        val value = it.getString(valueIndex)
                        val type = it.getString(typeIndex)

                        when (type) {
                            "String" -> editor.putString(key, value)
                            "Int" -> editor.putInt(key, value.toInt())
                            "Long" -> editor.putLong(key, value.toLong())
                            "Float" -> editor.putFloat(key, value.toFloat())
                            "Boolean" -> editor.putBoolean(key, value.toBoolean())
                            "StringSet" -> {
                                // A StringSet is stored as comma-joined text, so "a,b,a" becomes
                                // the set {a, b}; an empty value yields a set holding one empty
                                // string.
                                val stringValues = value.split(",").toSet()
                                editor.putStringSet(key, stringValues)
                            }
                        }
                    }
                }
                it.close()
            }
            // apply updates the in-memory map at once and writes to disk later, so the setUp that
            // follows already sees the new values.
            editor.apply()
            sharedPreferencesApplied = true
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            Timber.tag("NativeBuildLogWallpaper").d("EngineID: %s", engineCount)
            Timber.tag("NativeBuildLogWallpaper")
                .d("On Visibility Changed %s", visible)

            // Pausing stops the GL thread from drawing while hidden, and autoplay is paused
            // alongside it so the two stay in step.
            if (isRenderSet && fluid != null) {
                if (visible) {
                    fluid!!.onResume()
                    render!!.setAutoplayPause(false)
                    Timber.tag("NativeBuildLogWallpaper").e("On Resume")
                } else {
                    fluid!!.onPause()
                    render!!.setAutoplayPause(true)
                    Timber.tag("NativeBuildLogWallpaper").e("On Pause")
                }
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            Timber.tag("NativeBuildLogWallpaper").e("On Surface Created")
            super.onSurfaceCreated(holder)
            // A preview pulls fresh settings from the provider at once. A live engine applies its
            // stored settings on the main looper 500 ms later and only then opens itself to
            // broadcasts.
            if (isPreview) {
                updateSharedPreferencesFromProvider()
                while (sharedPreferencesApplied) {
                    setUp()
                    render!!.clearView()
                    Timber.tag("NativeBuildLogWallpaper")
                        .e("Update Shared Preferences From Provider Done")
                    sharedPreferencesApplied = false
                }
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    setUp()
                    render!!.clearView()
                    startWasInitiated = true
                }, 500)
            }
        }

        /**
         * Does nothing until onCreate has set up the renderer and view, for example on a device
         * without ES 2 support.
         */
        fun setUp() {
            Timber.tag("NativeBuildLogWallpaper").e("SetUp")
            if (isRenderSet && fluid != null) {
                settings.setUp()
            }
        }

        /**
         * The engine's own callers keep these two; both are RenderSettings'.
         */
        fun getSharedPreferencesBoolean(key: String, defaultValue: Boolean): Boolean =
            settings.getSharedPreferencesBoolean(key, defaultValue)

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
        }

        override fun onSurfaceRedrawNeeded(holder: SurfaceHolder) {
            super.onSurfaceRedrawNeeded(holder)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
        }


        fun checkSupportLinearFiltering() {
            if (render == null) {
                Timber.e("Render object is null. Can't perform checkSupportLinearFiltering operation")
                return
            }
            // The result is stored in supportLinearFiltering and logged.
            supportLinearFiltering = render!!.checkSupportLinearFiltering()
            if (!supportLinearFiltering) {
                Timber.d("Linear Filtering not supported")
            } else {
                Timber.d("Linear Filtering supported")
            }
        }

        override fun onTouchEvent(motionEvent: MotionEvent) {
            super.onTouchEvent(motionEvent)
            // Touch forwarding is on unless the touch preference has been saved as false.
            if (getSharedPreferencesBoolean("touch", true) && fluid != null) {
                fluid!!.onTouchEvent(motionEvent)
            }
        }

        /**
         * Called with "stopAutoplay" by the receiver and with "finishAutoplay" from onDestroy.
         */
        fun autoPlay(state: String?) = settings.autoPlay(state)
    }

    /**
     * Never attached to a window; the engine drives its lifecycle directly and lends it the
     * wallpaper surface.
     */
    inner class FluidSimulatorSurfaceViewLive(context: Context) : GLSurfaceView(context), GLSurfaceView.Renderer {
        private var delegate: DealTouchEvent? = null
        private val touchEventExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        private var mSurfaceHolder: SurfaceHolder? = null

        // Draws into the wallpaper engine's surface instead of the view's own
        override fun getHolder(): SurfaceHolder {
            if (mSurfaceHolder == null) mSurfaceHolder = mEngine!!.surfaceHolder
            return mSurfaceHolder!!
        }

        /**
         * The cached wallpaper holder is passed on in place of the argument, so GLSurfaceView
         * always works on the engine's surface.
         */
        override fun surfaceCreated(holder: SurfaceHolder) {
            super.surfaceCreated(mSurfaceHolder!!)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.surfaceChanged(mSurfaceHolder!!, format, width, height)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            super.surfaceDestroyed(mSurfaceHolder!!)
        }

        override fun onDrawFrame(gl: GL10) {
        }

        override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {}
        override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {}
        /**
         * Only down, up and move are forwarded. Because e.action includes pointer-index bits,
         * secondary-pointer events do not match and are dropped, but true is still returned for
         * them.
         */
        override fun onTouchEvent(e: MotionEvent): Boolean {
            when (e.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                    // A single-thread executor keeps events in arrival order while running the
                    // delegate off the main thread. It gets a copy, since the framework recycles
                    // the event as soon as this returns.
                    val copy = MotionEvent.obtain(e)
                    touchEventExecutor.submit {
                        try { delegate?.onTouchEvent(copy) } finally { copy.recycle() }
                    }
                }
            }
            return true
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            touchEventExecutor.shutdown()
            Timber.tag("NativeBuildLogWallpaper").e("onDetachedFromWindow")
        }

        /**
         * Because the view is never attached, the engine calls this directly; it runs
         * GLSurfaceView's detach handling, which ends the render thread, and stops the touch
         * executor.
         */
        fun onDestroy() {
            super.onDetachedFromWindow()
            touchEventExecutor.shutdown()
        }

        /**
         * The engine passes its FluidSimulatorRender here, so touches and rendering go to the same
         * object.
         */
        fun setDelegate(delegate: DealTouchEvent) {
            this.delegate = delegate
        }
    }
}
