package com.alridex.slimefluids

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.service.wallpaper.WallpaperService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the wallpaper engine as Android does: the service is created, an engine is made and
 * attached as home or preview wallpaper, then onCreate and onSurfaceCreated run and the main
 * looper is advanced past the home engine's 500 ms delayed setUp.
 */
object EngineHost {
    val context: Context get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences
        get() = context.getSharedPreferences("com.alridex.slimefluids_preferences", Context.MODE_PRIVATE)

    /** The engine after onCreate (first-run defaults written, renderer built), before its surface. */
    fun create(preview: Boolean = false): WallpaperServiceNative.MyEngine {
        // GLESUtils.isSupportEs2 reads this.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })

        val service = Robolectric.buildService(WallpaperServiceNative::class.java).create().get()
        val engine = service.onCreateEngine() as WallpaperServiceNative.MyEngine
        // isPreview reads mIWallpaperEngine.mIsPreview, which Android's attach sets.
        val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
        wrapperClass.getDeclaredField("mIsPreview").apply { isAccessible = true }.setBoolean(wrapper, preview)
        WallpaperService.Engine::class.java.getDeclaredField("mIWallpaperEngine")
            .apply { isAccessible = true }.set(engine, wrapper)
        engine.onCreate(engine.surfaceHolder)
        return engine
    }

    /** Surface creation and the delayed setUp that follows it. */
    fun showSurface(engine: WallpaperServiceNative.MyEngine) {
        engine.onSurfaceCreated(engine.surfaceHolder)
        idle(500)
    }

    fun start(preview: Boolean = false) = create(preview).also { showSurface(it) }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Polls [value] until it gives non-null, for work on other threads (touch, autoplay). */
    fun <T> waitFor(timeoutMs: Long = 5000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
