package com.alridex.slimefluids.nativeFluids.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Collects shader ids compiled at runtime, such as those made by GLProgram.setKeywords.
 */
internal val shaderIds: MutableList<Int> = mutableListOf()

const val X = 0
const val Y = 0

var countTextures = 0

/**
 * The fluid simulation drawn by the wallpaper and the in-app screen: velocity and dye fields in
 * ping-pong framebuffers, solved each frame (curl, vorticity confinement, gravity, divergence,
 * Jacobi pressure, gradient subtraction, advection), then drawn by the display program with the
 * enabled effects, bloom and sunrays.
 *
 * Threads: the setters run on the main thread, touch on a worker and autoplay in coroutines; they
 * only store values, flags and splats. GL work runs only in onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame, which pick up what changed since the last frame.
 */
class FluidSimulatorRender(context: Context) : GLSurfaceView.Renderer, DealTouchEvent {

    /**
     * The settings. Written on the main thread and read on the GL thread, hence volatile.
     */
    class Config {
        @Volatile var SIM_RESOLUTION = 128
        @Volatile var DYE_RESOLUTION = 512
        @Volatile var DENSITY_DISSIPATION = 1f
        @Volatile var VELOCITY_DISSIPATION = 2f
        // Share of the last frame's pressure kept as the start of the Jacobi iterations.
        @Volatile var PRESSURE = 0.8f
        @Volatile var PRESSURE_ITERATIONS = 20
        @Volatile var CURL = 0f
        @Volatile var SPLAT_RADIUS = 0.05f
        @Volatile var SPLAT_FORCE = 6000f
        @Volatile var BRIGHTNESS = 1f
        // 0 plain shading, 1 shadows take the first colour, 2 deeper black shadows.
        @Volatile var SHADING_MIX = 0
        @Volatile var BLOOM = false
        @Volatile var BLOOM_ITERATIONS = 8
        @Volatile var BLOOM_RESOLUTION = 256
        @Volatile var BLOOM_INTENSITY = 0.3f
        @Volatile var BLOOM_THRESHOLD = 1f
        @Volatile var BLOOM_SOFT_KNEE = 0.7f
        @Volatile var SUNRAYS = false
        @Volatile var SUNRAYS_RESOLUTION = 196
        @Volatile var SUNRAYS_WEIGHT = 1f
        @Volatile var CONTRAST = 1f
        @Volatile var SATURATE = 1f
        @Volatile var DOTS_SIZE = 17f
        @Volatile var PARTICLE_SIZE = 0f
        @Volatile var CARTOON_SIZE = 20f
        @Volatile var GRAVITY = false
        @Volatile var GRAVITY_FORCE = 0.3f
        @Volatile var MIRROR_X = false
        @Volatile var MIRROR_Y = false
        @Volatile var MIRROR_DIAGONAL = false
        @Volatile var COLORFUL = false
        @Volatile var TWO_COLORS = false
        @Volatile var RANDOM_COLOR = false
        @Volatile var BACKGROUND_ALPHA = 1f
        @Volatile var BACKGROUND_TX_SIZE = 3f
        @Volatile var BACKGROUND_DEPTH = 0.1f
        @Volatile var BACKGROUND_LIGHT = 0f
        @Volatile var BACKGROUND_ANIMATION = 0
        @Volatile var TEXTURE_NUMBER = 0
        // Set when TEXTURE_NUMBER changes; the GL thread loads the image and resets it.
        @Volatile var TEXTURE_CHANGED = false
    }

    /**
     * A finger or an autoplay path, in texture coordinates (0..1, y up).
     */
    class Pointer(val id: Int) {
        var texcoordX = 0f
        var texcoordY = 0f
        var color = floatArrayOf(0f, 0f, 0f)
    }

    /**
     * One splat waiting for the GL thread: where, the velocity it adds and its colour (0..1).
     */
    class Splat(val x: Float, val y: Float, val dx: Float, val dy: Float, val color: FloatArray)

    private class TextureFormat(val internalFormat: Int, val format: Int, val type: Int)

    private val mContext = context

    val config = Config()

    /**
     * Autoplay path i moves pointer firstPointer + i; touch pointers keep the MotionEvent ids,
     * which stay below it.
     */
    val firstPointer = 100

    /**
     * Autoplay speed: a path advances one point every AUTOPLAY_STEP_MS / speed milliseconds.
     */
    @Volatile var speed = 15

    /**
     * The display keywords that are on, in DISPLAY_KEYWORDS order. The display program is rebuilt
     * with them on the GL thread when keywordsChanged is set.
     */
    @Volatile var keywords: List<String> = emptyList()
        private set
    @Volatile private var keywordsChanged = true
    private val keywordLock = Any()

    // Splat colours, 0..1 each.
    @Volatile var firstColor = floatArrayOf(0f, 0.39f, 1f)
    @Volatile var secondColor = floatArrayOf(1f, 0.2f, 0f)
    @Volatile var thirdColor = floatArrayOf(1f, 1f, 1f)
    @Volatile private var nextIsSecondColor = false

    val pointers = ConcurrentHashMap<Int, Pointer>()
    val splatQueue = ConcurrentLinkedQueue<Splat>()

    // Touch coordinates arrive in surface pixels; until the surface reports its size, the display
    // size stands in.
    @Volatile private var surfaceWidth = max(1, context.resources.displayMetrics.widthPixels)
    @Volatile private var surfaceHeight = max(1, context.resources.displayMetrics.heightPixels)
    @Volatile private var wallpaperSurface = false
    @Volatile private var supportLinearFiltering = false
    private val startNanos = System.nanoTime()

    // Autoplay: up to five recorded paths, (x points, y points) in surface pixels.
    private val autoplayPaths = Array(5) { Pair(ArrayList<Float>(), ArrayList<Float>()) }
    private val autoplayScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val autoplayJobs = ArrayList<Job>()
    val autoplayPaused = MutableStateFlow(false)
    @Volatile private var autoplayState = "stopAutoplay"

    // GL state, touched only on the GL thread.
    private var formatRGBA = TextureFormat(GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE)
    private var formatRG = formatRGBA
    private var formatR = formatRGBA
    private var baseVertexShader = -1
    private var clearProgram = GLProgram(-1, -1)
    private var splatProgram = GLProgram(-1, -1)
    private var advectionProgram = GLProgram(-1, -1)
    private var divergenceProgram = GLProgram(-1, -1)
    private var curlProgram = GLProgram(-1, -1)
    private var vorticityProgram = GLProgram(-1, -1)
    private var pressureProgram = GLProgram(-1, -1)
    private var gradientSubtractProgram = GLProgram(-1, -1)
    private var gravityProgram = GLProgram(-1, -1)
    private var bloomPrefilterProgram = GLProgram(-1, -1)
    private var bloomBlurProgram = GLProgram(-1, -1)
    private var bloomFinalProgram = GLProgram(-1, -1)
    private var sunraysMaskProgram = GLProgram(-1, -1)
    private var sunraysProgram = GLProgram(-1, -1)
    private var blurProgram = GLProgram(-1, -1)
    var displayProgram = GLProgram(-1, -1)
        private set
    private val attribLocations = HashMap<Int, Int>()

    private var dye = DoubleFBO.buildDefault()
    private var velocity = DoubleFBO.buildDefault()
    private var divergence = FBO.buildDefault()
    private var curl = FBO.buildDefault()
    private var pressure = DoubleFBO.buildDefault()
    private var bloom = FBO.buildDefault()
    private val bloomFramebuffers = ArrayList<FBO>()
    private var sunrays = FBO.buildDefault()
    private var sunraysTemp = FBO.buildDefault()
    private var backgroundTexture = 0

    /**
     * The texture whose image is loaded (texture_number, or 0 when that asset is missing); -1
     * before the first load.
     */
    @Volatile var loadedTextureNumber = -1
        private set
    @Volatile var framebuffersReady = false
        private set
    @Volatile private var clearRequested = false
    @Volatile var releaseRequested = false
        private set
    private val pendingFrameFile = AtomicReference<File?>()
    private var lastFrameNanos = 0L
    private var animationTime = 0f

    private val quadVertices: FloatBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
        .asFloatBuffer().apply { put(floatArrayOf(-1f, -1f, -1f, 1f, 1f, 1f, 1f, -1f)); position(0) }
    private val quadIndices: ShortBuffer = ByteBuffer.allocateDirect(6 * 2).order(ByteOrder.nativeOrder())
        .asShortBuffer().apply { put(shortArrayOf(0, 1, 2, 0, 2, 3)); position(0) }

    companion object {
        private const val TAG = "NativeBuildLogKotlin"
        private const val GL_HALF_FLOAT_OES = 0x8D61
        // Splat colours are scaled down, as dye adds up where splats overlap.
        private const val DYE_STRENGTH = 0.15f
        private const val AUTOPLAY_STEP_MS = 240L

        /**
         * enableDisable names that are display effects; each becomes the keyword of its upper-case
         * name in displayShader.glsl.
         */
        val DISPLAY_KEYWORDS = listOf(
            "invert", "transparent", "shadow", "shading", "shading_default", "spaces", "metalic",
            "embos", "reflection", "subsurface", "specular", "bloom", "sunrays", "contrast",
            "saturate", "low_luminance", "dots", "particle", "pixelate", "posterize", "cartoon",
            "chromatic", "vignette", "black", "psych", "kaleido", "background", "background_color",
            "background_hd", "background_reverse", "background_multiply", "background_seamless",
            "background_half"
        ).map { it.uppercase(Locale.ROOT) }

        private val HEX_COLOR = Regex("#?[0-9a-fA-F]{6}")
    }

    // ---------------------------------------------------------------------------------------------
    // Settings (main thread)

    fun setSize(name: String, value: Float) {
        when (name) {
            "velocity_dissipation" -> config.VELOCITY_DISSIPATION = value
            "density_dissipation" -> config.DENSITY_DISSIPATION = value
            "brightness_size" -> config.BRIGHTNESS = value
            "pressure_dissipation" -> config.PRESSURE = value
            "splat_force" -> config.SPLAT_FORCE = value
            "splat" -> config.SPLAT_RADIUS = value
            "vorticity" -> config.CURL = value
            "bloom_intensity" -> config.BLOOM_INTENSITY = value
            "bloom_threshold" -> config.BLOOM_THRESHOLD = value
            "bloom_soft_knee" -> config.BLOOM_SOFT_KNEE = value
            "sunrays_weight" -> config.SUNRAYS_WEIGHT = value
            "contrast" -> config.CONTRAST = value
            "saturate" -> config.SATURATE = value
            "dots_size" -> config.DOTS_SIZE = value
            "particle_size" -> config.PARTICLE_SIZE = value
            "cartoon_size" -> config.CARTOON_SIZE = value
            "gravity_force" -> config.GRAVITY_FORCE = value
            "background_alpha_size" -> config.BACKGROUND_ALPHA = value
            "background_tx_size" -> config.BACKGROUND_TX_SIZE = value
            "background_depth_size" -> config.BACKGROUND_DEPTH = value
            "background_light_size" -> config.BACKGROUND_LIGHT = value
            else -> Timber.tag(TAG).e("Unknown size: %s", name)
        }
    }

    /**
     * Mirror, colour and gravity flags go to config; every other name is a display effect and
     * switches its keyword (bloom and sunrays also switch their passes).
     */
    fun enableDisable(name: String, value: Boolean) {
        when (name) {
            "mirror_x" -> config.MIRROR_X = value
            "mirror_y" -> config.MIRROR_Y = value
            "mirror_diagonal" -> config.MIRROR_DIAGONAL = value
            "colorful" -> config.COLORFUL = value
            "two_colors" -> config.TWO_COLORS = value
            "random_color" -> config.RANDOM_COLOR = value
            "gravity" -> config.GRAVITY = value
            else -> {
                val keyword = name.uppercase(Locale.ROOT)
                if (keyword !in DISPLAY_KEYWORDS) {
                    Timber.tag(TAG).e("Unknown effect: %s", name)
                    return
                }
                if (name == "bloom") config.BLOOM = value
                if (name == "sunrays") config.SUNRAYS = value
                synchronized(keywordLock) {
                    val next = DISPLAY_KEYWORDS.filter { if (it == keyword) value else it in keywords }
                    // setUp sends every effect each time; the program is rebuilt only on a change.
                    if (next != keywords) {
                        keywords = next
                        keywordsChanged = true
                    }
                }
            }
        }
    }

    fun setQuality(name: String, value: Int) {
        when (name) {
            "shading_mix" -> config.SHADING_MIX = value
            "texture_number" -> if (value != config.TEXTURE_NUMBER) {
                config.TEXTURE_NUMBER = value
                config.TEXTURE_CHANGED = true
            }
            "background_animation" -> config.BACKGROUND_ANIMATION = value.coerceIn(0, 28)
            else -> Timber.tag(TAG).e("Unknown quality: %s", name)
        }
    }

    /**
     * "#rrggbb" (the # may be left out) becomes the first splat colour; anything else leaves it
     * as it was.
     */
    fun hexToRgb(hex: String) {
        parseHexColor(hex)?.let { firstColor = it }
    }

    fun secondHexToRgb(hex: String) {
        parseHexColor(hex)?.let { secondColor = it }
    }

    /**
     * The third colour tints the background when background_color is on.
     */
    fun thirdHexToRgb(hex: String) {
        parseHexColor(hex)?.let { thirdColor = it }
    }

    private fun parseHexColor(hex: String): FloatArray? {
        val text = hex.trim()
        if (!HEX_COLOR.matches(text)) {
            Timber.tag(TAG).d("Not a colour: '%s'", hex)
            return null
        }
        val rgb = text.removePrefix("#").toInt(16)
        return floatArrayOf((rgb shr 16 and 0xff) / 255f, (rgb shr 8 and 0xff) / 255f, (rgb and 0xff) / 255f)
    }

    /**
     * Marks a renderer that draws into a wallpaper engine's surface. Nothing shows through a
     * wallpaper, so its frames are drawn fully opaque even with the transparent effect.
     */
    fun setWallpaperSurface(wallpaperSurface: Boolean) {
        this.wallpaperSurface = wallpaperSurface
    }

    /**
     * Whether float textures can be filtered linearly, as found on the GL thread when the surface
     * was created (false before that). Without it, the simulation filters by hand in the
     * advection shader and its textures use nearest filtering.
     */
    fun checkSupportLinearFiltering(): Boolean = supportLinearFiltering

    /**
     * Clears velocity, pressure and dye at the next frame.
     */
    fun clearView() {
        clearRequested = true
    }

    /**
     * Releases every framebuffer and texture and deletes the programs and the shaders in shaderIds.
     * GL objects can only be deleted on the GL thread with its context current, so the next GL
     * callback does it; if the context is destroyed first, they go with it.
     */
    fun releaseBuffers() {
        releaseRequested = true
    }

    /**
     * Writes the next frame, once drawn, to [file] as a PNG.
     */
    fun saveFrameTo(file: File) {
        pendingFrameFile.set(file)
    }

    // ---------------------------------------------------------------------------------------------
    // Touch (worker thread) and autoplay (coroutines)

    override fun onTouchEvent(e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> pointerDown(e.getPointerId(0), e.x, e.y)
            MotionEvent.ACTION_MOVE -> for (i in 0 until e.pointerCount) {
                pointerMove(e.getPointerId(i), e.getX(i), e.getY(i))
            }
            // UP is the last finger leaving, so every touch pointer ends.
            MotionEvent.ACTION_UP -> pointers.keys.filter { it < firstPointer }.forEach { pointers.remove(it) }
        }
    }

    private fun pointerDown(id: Int, x: Float, y: Float): Pointer {
        val pointer = Pointer(id)
        pointer.texcoordX = x / surfaceWidth
        pointer.texcoordY = 1f - y / surfaceHeight
        pointer.color = pickColor()
        pointers[id] = pointer
        return pointer
    }

    /**
     * Moves the pointer and splats along its motion, with splat_force; a pointer not yet down
     * (a second finger) starts here.
     */
    private fun pointerMove(id: Int, x: Float, y: Float) {
        val pointer = pointers[id] ?: run {
            pointerDown(id, x, y)
            return
        }
        val texcoordX = x / surfaceWidth
        val texcoordY = 1f - y / surfaceHeight
        val aspect = surfaceWidth.toFloat() / surfaceHeight
        var deltaX = texcoordX - pointer.texcoordX
        var deltaY = texcoordY - pointer.texcoordY
        if (aspect < 1f) deltaX *= aspect
        if (aspect > 1f) deltaY /= aspect
        pointer.texcoordX = texcoordX
        pointer.texcoordY = texcoordY
        if (deltaX == 0f && deltaY == 0f) return
        if (config.COLORFUL) pointer.color = colorfulColor()
        queueSplat(texcoordX, texcoordY, deltaX * config.SPLAT_FORCE, deltaY * config.SPLAT_FORCE, pointer.color)
    }

    /**
     * Queues the splat and, per mirror flag, its mirror image.
     */
    private fun queueSplat(x: Float, y: Float, dx: Float, dy: Float, color: FloatArray) {
        splatQueue.add(Splat(x, y, dx, dy, color))
        if (config.MIRROR_X) splatQueue.add(Splat(1f - x, y, -dx, dy, color))
        if (config.MIRROR_Y) splatQueue.add(Splat(x, 1f - y, dx, -dy, color))
        if (config.MIRROR_DIAGONAL) splatQueue.add(Splat(1f - x, 1f - y, -dx, -dy, color))
    }

    /**
     * A new pointer's colour: colorful changes with time, random_color is random per pointer,
     * two_colors alternates the first and second colour, otherwise the first colour.
     */
    private fun pickColor(): FloatArray = when {
        config.COLORFUL -> colorfulColor()
        config.RANDOM_COLOR -> hsvToRgb(Random.nextFloat(), 1f, 1f)
        config.TWO_COLORS -> {
            val second = nextIsSecondColor
            nextIsSecondColor = !second
            if (second) secondColor else firstColor
        }
        else -> firstColor
    }

    // The hue goes round once every ten seconds.
    private fun colorfulColor(): FloatArray =
        hsvToRgb(((System.nanoTime() - startNanos) / 1e10).toFloat() % 1f, 1f, 1f)

    private fun hsvToRgb(h: Float, s: Float, v: Float): FloatArray {
        val i = (h * 6f).toInt()
        val f = h * 6f - i
        val p = v * (1f - s)
        val q = v * (1f - f * s)
        val t = v * (1f - (1f - f) * s)
        return when (i % 6) {
            0 -> floatArrayOf(v, t, p)
            1 -> floatArrayOf(q, v, p)
            2 -> floatArrayOf(p, v, t)
            3 -> floatArrayOf(p, q, v)
            4 -> floatArrayOf(t, p, v)
            else -> floatArrayOf(v, p, q)
        }
    }

    /**
     * Stores the x or y points (surface pixels) of "path", "path2" .. "path5".
     */
    fun setAutoplayPath(name: String, axis: String, points: ArrayList<Float>) {
        val index = when (name) {
            "path" -> 0
            "path2" -> 1
            "path3" -> 2
            "path4" -> 3
            "path5" -> 4
            else -> {
                Timber.tag(TAG).e("Unknown autoplay path: %s", name)
                return
            }
        }
        val copy = ArrayList(points)
        when (axis) {
            "x" -> autoplayPaths[index] = Pair(copy, autoplayPaths[index].second)
            "y" -> autoplayPaths[index] = Pair(autoplayPaths[index].first, copy)
            else -> Timber.tag(TAG).e("Unknown autoplay axis: %s", axis)
        }
    }

    /**
     * Sets the speed and (re)starts playback.
     */
    fun setAutoplaySpeed(speed: Int) {
        this.speed = speed
        autoPlay("startAutoplay")
    }

    /**
     * "startAutoplay" plays every path that has points, each in its own coroutine, over and over;
     * "stopAutoplay" and "finishAutoplay" end playback and lift the autoplay pointers.
     */
    fun autoPlay(state: String) {
        when (state) {
            "startAutoplay" -> {
                stopAutoplayJobs()
                val paths = autoplayPaths.map { Pair(ArrayList(it.first), ArrayList(it.second)) }
                for (i in paths.indices) {
                    if (paths[i].first.isEmpty() || paths[i].second.isEmpty()) continue
                    autoplayJobs.add(autoplayScope.launch {
                        while (isActive) autoPlayStep(i, paths)
                    })
                }
            }
            "stopAutoplay", "finishAutoplay" -> stopAutoplayJobs()
            else -> {
                Timber.tag(TAG).e("Unknown autoplay state: %s", state)
                return
            }
        }
        autoplayState = state
    }

    fun getAutoplay(): String = autoplayState

    /**
     * true holds every path where it is (its pointer stays down without splatting); false lets
     * them go on.
     */
    fun setAutoplayPause(pause: Boolean) {
        autoplayPaused.value = pause
    }

    fun cleanPathsAndCoroutines() {
        stopAutoplayJobs()
        for (i in autoplayPaths.indices) autoplayPaths[i] = Pair(ArrayList(), ArrayList())
    }

    private fun stopAutoplayJobs() {
        autoplayJobs.forEach { it.cancel() }
        autoplayJobs.clear()
    }

    /**
     * Plays one pass of a path: pointer [id] goes down at the first point and moves through the
     * rest, one point every AUTOPLAY_STEP_MS / speed ms, splatting as a touch MOVE does; it is
     * lifted at the end or when the coroutine is cancelled.
     */
    suspend fun setAutoplay(id: Int, xs: ArrayList<Float>, ys: ArrayList<Float>, speed: Int) {
        val count = min(xs.size, ys.size)
        if (count == 0) return
        val stepMs = max(1L, AUTOPLAY_STEP_MS / max(1, speed))
        autoplayPaused.first { !it }
        val pointer = pointerDown(id, xs[0], ys[0])
        try {
            for (k in 1 until count) {
                delay(stepMs)
                autoplayPaused.first { !it }
                pointerMove(id, xs[k], ys[k])
            }
            delay(stepMs)
        } finally {
            pointers.remove(id, pointer)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // GL thread

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // The context may be new or kept from before: what this renderer made earlier is deleted
        // (names a new context never made are ignored) and everything is built again.
        releaseGl()
        releaseRequested = false
        readCapabilities()

        baseVertexShader = compileAsset(GLES30.GL_VERTEX_SHADER, "baseVertexShader.glsl")
        clearProgram = buildProgram("clearShader.glsl")
        splatProgram = buildProgram("splatShader.glsl")
        advectionProgram = buildProgram("advectionShader.glsl")
        divergenceProgram = buildProgram("divergenceShader.glsl")
        curlProgram = buildProgram("curlShader.glsl")
        vorticityProgram = buildProgram("vorticityShader.glsl")
        pressureProgram = buildProgram("pressureShader.glsl")
        gradientSubtractProgram = buildProgram("gradientSubtractShader.glsl")
        gravityProgram = buildProgram("gravityShader.glsl")
        bloomPrefilterProgram = buildProgram("bloomPrefilterShader.glsl")
        bloomBlurProgram = buildProgram("bloomBlurShader.glsl")
        bloomFinalProgram = buildProgram("bloomFinalShader.glsl")
        sunraysMaskProgram = buildProgram("sunraysMaskShader.glsl")
        sunraysProgram = buildProgram("sunraysShader.glsl")
        blurProgram = buildProgram("blurShader.glsl")
        displayProgram = buildProgram("displayShader.glsl")
        // The first frame builds the display program with the keywords that are on.
        keywordsChanged = true
        lastFrameNanos = 0L
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        surfaceWidth = max(1, width)
        surfaceHeight = max(1, height)
        initFramebuffers()
    }

    override fun onDrawFrame(gl: GL10?) {
        if (releaseRequested) {
            releaseGl()
            releaseRequested = false
            return
        }
        if (!framebuffersReady) return

        if (keywordsChanged) {
            val list = synchronized(keywordLock) {
                keywordsChanged = false
                ArrayList(keywords)
            }
            displayProgram.setKeywords(mContext, list)
        }
        if (clearRequested) {
            clearRequested = false
            clearFields()
        }

        val now = System.nanoTime()
        val dt = if (lastFrameNanos == 0L) 0.016666f else min((now - lastFrameNanos) / 1e9f, 0.016666f)
        lastFrameNanos = now
        // Wrapped after an hour, so the shader's float time keeps its precision.
        animationTime = (animationTime + dt) % 3600f

        while (true) {
            splat(splatQueue.poll() ?: break)
        }
        step(dt)
        render()

        pendingFrameFile.getAndSet(null)?.let { writeFrame(it) }
    }

    /**
     * Picks the texture formats: half floats where they can be rendered to (ES 3, or ES 2 with
     * the OES/EXT half float extensions), bytes otherwise.
     */
    private fun readCapabilities() {
        val version = GLES30.glGetString(GLES30.GL_VERSION) ?: ""
        val extensions = GLES30.glGetString(GLES30.GL_EXTENSIONS) ?: ""
        val renderHalfFloat = "EXT_color_buffer_half_float" in extensions || "EXT_color_buffer_float" in extensions
        if (version.startsWith("OpenGL ES 3") && renderHalfFloat) {
            formatRGBA = TextureFormat(GLES30.GL_RGBA16F, GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT)
            formatRG = TextureFormat(GLES30.GL_RG16F, GLES30.GL_RG, GLES30.GL_HALF_FLOAT)
            formatR = TextureFormat(GLES30.GL_R16F, GLES30.GL_RED, GLES30.GL_HALF_FLOAT)
            // Linear filtering of half float textures is part of ES 3.
            supportLinearFiltering = true
        } else if ("OES_texture_half_float" in extensions && "EXT_color_buffer_half_float" in extensions) {
            formatRGBA = TextureFormat(GLES30.GL_RGBA, GLES30.GL_RGBA, GL_HALF_FLOAT_OES)
            formatRG = formatRGBA
            formatR = formatRGBA
            supportLinearFiltering = "OES_texture_half_float_linear" in extensions
        } else {
            formatRGBA = TextureFormat(GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE)
            formatRG = formatRGBA
            formatR = formatRGBA
            supportLinearFiltering = false
            Timber.tag(TAG).e("No float render targets (GL '%s'); fields are stored in bytes", version)
        }
    }

    private fun compileAsset(type: Int, name: String): Int {
        val id = GLESUtils.compileShaderCode(type, GLESUtils.readAssetShaderCode(mContext, "shader/$name"))
        synchronized(shaderIds) { shaderIds.add(id) }
        return id
    }

    private fun buildProgram(fragment: String) =
        GLProgram(baseVertexShader, compileAsset(GLES30.GL_FRAGMENT_SHADER, fragment))

    private fun allPrograms() = listOf(
        clearProgram, splatProgram, advectionProgram, divergenceProgram, curlProgram, vorticityProgram,
        pressureProgram, gradientSubtractProgram, gravityProgram, bloomPrefilterProgram, bloomBlurProgram,
        bloomFinalProgram, sunraysMaskProgram, sunraysProgram, blurProgram, displayProgram
    )

    /**
     * [resolution] on the short side of the surface, the long side scaled by its aspect.
     */
    private fun getResolution(resolution: Int): IntArray {
        var aspect = surfaceWidth.toFloat() / surfaceHeight
        if (aspect < 1f) aspect = 1f / aspect
        val minSide = resolution
        val maxSide = (resolution * aspect).roundToInt()
        return if (surfaceWidth > surfaceHeight) intArrayOf(maxSide, minSide) else intArrayOf(minSide, maxSide)
    }

    private fun initFramebuffers() {
        releaseFramebuffers()
        val simRes = getResolution(config.SIM_RESOLUTION)
        val dyeRes = getResolution(config.DYE_RESOLUTION)
        val filtering = if (supportLinearFiltering) GLES30.GL_LINEAR else GLES30.GL_NEAREST
        GLES30.glDisable(GLES30.GL_BLEND)

        dye = DoubleFBO(dyeRes[0], dyeRes[1], formatRGBA.internalFormat, formatRGBA.format, formatRGBA.type, filtering)
        velocity = DoubleFBO(simRes[0], simRes[1], formatRG.internalFormat, formatRG.format, formatRG.type, filtering)
        divergence = FBO(simRes[0], simRes[1], formatR.internalFormat, formatR.format, formatR.type, GLES30.GL_NEAREST)
        curl = FBO(simRes[0], simRes[1], formatR.internalFormat, formatR.format, formatR.type, GLES30.GL_NEAREST)
        pressure = DoubleFBO(simRes[0], simRes[1], formatR.internalFormat, formatR.format, formatR.type, GLES30.GL_NEAREST)

        val bloomRes = getResolution(config.BLOOM_RESOLUTION)
        bloom = FBO(bloomRes[0], bloomRes[1], formatRGBA.internalFormat, formatRGBA.format, formatRGBA.type, filtering)
        for (i in 0 until config.BLOOM_ITERATIONS) {
            val width = bloomRes[0] shr (i + 1)
            val height = bloomRes[1] shr (i + 1)
            if (width < 2 || height < 2) break
            bloomFramebuffers.add(FBO(width, height, formatRGBA.internalFormat, formatRGBA.format, formatRGBA.type, filtering))
        }

        val sunraysRes = getResolution(config.SUNRAYS_RESOLUTION)
        sunrays = FBO(sunraysRes[0], sunraysRes[1], formatR.internalFormat, formatR.format, formatR.type, filtering)
        sunraysTemp = FBO(sunraysRes[0], sunraysRes[1], formatR.internalFormat, formatR.format, formatR.type, filtering)

        // New framebuffers come with the background texture loaded afresh.
        config.initFramebuffersTextureChanged().set(false)
        loadBackgroundTexture()
        framebuffersReady = true
    }

    private fun allFramebuffers(): List<FBO> = listOf(
        dye.read, dye.write, velocity.read, velocity.write, divergence, curl, pressure.read,
        pressure.write, bloom, sunrays, sunraysTemp
    ) + bloomFramebuffers

    private fun releaseFramebuffers() {
        for (fbo in allFramebuffers()) {
            // Placeholders have no GL objects and were never counted.
            if (fbo.width > 0) {
                fbo.release()
                countTextures--
            }
        }
        dye = DoubleFBO.buildDefault()
        velocity = DoubleFBO.buildDefault()
        divergence = FBO.buildDefault()
        curl = FBO.buildDefault()
        pressure = DoubleFBO.buildDefault()
        bloom = FBO.buildDefault()
        bloomFramebuffers.clear()
        sunrays = FBO.buildDefault()
        sunraysTemp = FBO.buildDefault()
        framebuffersReady = false
    }

    private fun releaseGl() {
        releaseFramebuffers()
        if (backgroundTexture != 0) {
            GLES30.glDeleteTextures(1, intArrayOf(backgroundTexture), 0)
            backgroundTexture = 0
        }
        for (program in allPrograms()) {
            if (program.programId != 0) GLES30.glDeleteProgram(program.programId)
        }
        clearProgram = GLProgram(-1, -1)
        splatProgram = GLProgram(-1, -1)
        advectionProgram = GLProgram(-1, -1)
        divergenceProgram = GLProgram(-1, -1)
        curlProgram = GLProgram(-1, -1)
        vorticityProgram = GLProgram(-1, -1)
        pressureProgram = GLProgram(-1, -1)
        gradientSubtractProgram = GLProgram(-1, -1)
        gravityProgram = GLProgram(-1, -1)
        bloomPrefilterProgram = GLProgram(-1, -1)
        bloomBlurProgram = GLProgram(-1, -1)
        bloomFinalProgram = GLProgram(-1, -1)
        sunraysMaskProgram = GLProgram(-1, -1)
        sunraysProgram = GLProgram(-1, -1)
        blurProgram = GLProgram(-1, -1)
        displayProgram = GLProgram(-1, -1)
        synchronized(shaderIds) {
            shaderIds.forEach { GLES30.glDeleteShader(it) }
            shaderIds.clear()
        }
        baseVertexShader = -1
        attribLocations.clear()
        loadedTextureNumber = -1
    }

    /**
     * Loads textures/texture_N.png for N = texture_number (texture_0.png when it is missing) into
     * the background texture, bottom row first as GL expects.
     */
    private fun loadBackgroundTexture() {
        var number = config.TEXTURE_NUMBER
        var bitmap = decodeTexture(number)
        if (bitmap == null) {
            number = 0
            bitmap = decodeTexture(0)
        }
        if (bitmap == null) {
            Timber.tag(TAG).e("No background texture")
            return
        }
        val width = bitmap.width
        val height = bitmap.height
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)
        bitmap.recycle()
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        for (row in height - 1 downTo 0) {
            for (col in 0 until width) {
                val c = argb[row * width + col]
                pixels.put((c shr 16 and 0xff).toByte())
                pixels.put((c shr 8 and 0xff).toByte())
                pixels.put((c and 0xff).toByte())
                pixels.put((c ushr 24).toByte())
            }
        }
        pixels.position(0)

        if (backgroundTexture == 0) {
            val ids = IntArray(1)
            GLES30.glGenTextures(1, ids, 0)
            backgroundTexture = ids[0]
        }
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, backgroundTexture)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexImage2D(
            GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
            GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixels
        )
        loadedTextureNumber = number
    }

    private fun decodeTexture(number: Int): Bitmap? = try {
        mContext.assets.open("textures/texture_$number.png").use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        null
    }

    private fun GLProgram.loc(name: String): Int = uniforms[name] ?: -1

    /**
     * Draws the full-screen quad with [program] into [target], or onto the surface for null.
     */
    private fun blit(program: GLProgram, target: FBO?) {
        if (target == null) {
            GLES30.glViewport(0, 0, surfaceWidth, surfaceHeight)
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
        } else {
            GLES30.glViewport(0, 0, target.width, target.height)
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, target.fbo)
        }
        val position = attribLocations.getOrPut(program.programId) {
            GLES30.glGetAttribLocation(program.programId, "aPosition")
        }
        if (position >= 0) {
            GLES30.glEnableVertexAttribArray(position)
            GLES30.glVertexAttribPointer(position, 2, GLES30.GL_FLOAT, false, 0, quadVertices)
        }
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, 6, GLES30.GL_UNSIGNED_SHORT, quadIndices)
    }

    private fun clearFields() {
        for (fbo in listOf(dye.read, dye.write, velocity.read, velocity.write, pressure.read, pressure.write)) {
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fbo.fbo)
            GLES30.glViewport(0, 0, fbo.width, fbo.height)
            GLES30.glClearColor(0f, 0f, 0f, 0f)
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        }
    }

    private fun splat(s: Splat) {
        val aspect = surfaceWidth.toFloat() / surfaceHeight
        // The gaussian's width follows the splat size; wide screens widen it to stay round.
        var radius = config.SPLAT_RADIUS / 10f
        if (aspect > 1f) radius *= aspect

        splatProgram.bind()
        GLES30.glUniform1i(splatProgram.loc("uTarget"), velocity.read.attach(0))
        GLES30.glUniform1f(splatProgram.loc("aspectRatio"), aspect)
        GLES30.glUniform2f(splatProgram.loc("point"), s.x, s.y)
        GLES30.glUniform3f(splatProgram.loc("color"), s.dx, s.dy, 0f)
        GLES30.glUniform1f(splatProgram.loc("radius"), radius)
        blit(splatProgram, velocity.write)
        velocity.swap()

        GLES30.glUniform1i(splatProgram.loc("uTarget"), dye.read.attach(0))
        GLES30.glUniform3f(
            splatProgram.loc("color"),
            s.color[0] * DYE_STRENGTH, s.color[1] * DYE_STRENGTH, s.color[2] * DYE_STRENGTH
        )
        blit(splatProgram, dye.write)
        dye.swap()
    }

    private fun step(dt: Float) {
        GLES30.glDisable(GLES30.GL_BLEND)

        curlProgram.bind()
        GLES30.glUniform2f(curlProgram.loc("texelSize"), velocity.texelSizeX, velocity.texelSizeY)
        GLES30.glUniform1i(curlProgram.loc("uVelocity"), velocity.read.attach(0))
        blit(curlProgram, curl)

        vorticityProgram.bind()
        GLES30.glUniform2f(vorticityProgram.loc("texelSize"), velocity.texelSizeX, velocity.texelSizeY)
        GLES30.glUniform1i(vorticityProgram.loc("uVelocity"), velocity.read.attach(0))
        GLES30.glUniform1i(vorticityProgram.loc("uCurl"), curl.attach(1))
        GLES30.glUniform1f(vorticityProgram.loc("curl"), config.CURL)
        GLES30.glUniform1f(vorticityProgram.loc("dt"), dt)
        blit(vorticityProgram, velocity.write)
        velocity.swap()

        if (config.GRAVITY) {
            gravityProgram.bind()
            GLES30.glUniform2f(gravityProgram.loc("texelSize"), velocity.texelSizeX, velocity.texelSizeY)
            GLES30.glUniform1i(gravityProgram.loc("uVelocity"), velocity.read.attach(0))
            GLES30.glUniform1i(gravityProgram.loc("uDye"), dye.read.attach(1))
            GLES30.glUniform1f(gravityProgram.loc("gravity"), config.GRAVITY_FORCE)
            GLES30.glUniform1f(gravityProgram.loc("dt"), dt)
            blit(gravityProgram, velocity.write)
            velocity.swap()
        }

        divergenceProgram.bind()
        GLES30.glUniform2f(divergenceProgram.loc("texelSize"), velocity.texelSizeX, velocity.texelSizeY)
        GLES30.glUniform1i(divergenceProgram.loc("uVelocity"), velocity.read.attach(0))
        blit(divergenceProgram, divergence)

        // pressure_dissipation: the share of last frame's pressure the solver starts from.
        clearProgram.bind()
        GLES30.glUniform1i(clearProgram.loc("uTexture"), pressure.read.attach(0))
        GLES30.glUniform1f(clearProgram.loc("value"), config.PRESSURE)
        blit(clearProgram, pressure.write)
        pressure.swap()

        pressureProgram.bind()
        GLES30.glUniform2f(pressureProgram.loc("texelSize"), velocity.texelSizeX, velocity.texelSizeY)
        GLES30.glUniform1i(pressureProgram.loc("uDivergence"), divergence.attach(0))
        repeat(config.PRESSURE_ITERATIONS) {
            GLES30.glUniform1i(pressureProgram.loc("uPressure"), pressure.read.attach(1))
            blit(pressureProgram, pressure.write)
            pressure.swap()
        }

        gradientSubtractProgram.bind()
        GLES30.glUniform2f(gradientSubtractProgram.loc("texelSize"), velocity.texelSizeX, velocity.texelSizeY)
        GLES30.glUniform1i(gradientSubtractProgram.loc("uPressure"), pressure.read.attach(0))
        GLES30.glUniform1i(gradientSubtractProgram.loc("uVelocity"), velocity.read.attach(1))
        blit(gradientSubtractProgram, velocity.write)
        velocity.swap()

        advectionProgram.bind()
        GLES30.glUniform2f(advectionProgram.loc("velocityTexelSize"), velocity.texelSizeX, velocity.texelSizeY)
        GLES30.glUniform1f(advectionProgram.loc("manualFiltering"), if (supportLinearFiltering) 0f else 1f)
        GLES30.glUniform2f(advectionProgram.loc("dyeTexelSize"), velocity.texelSizeX, velocity.texelSizeY)
        val velocityId = velocity.read.attach(0)
        GLES30.glUniform1i(advectionProgram.loc("uVelocity"), velocityId)
        GLES30.glUniform1i(advectionProgram.loc("uSource"), velocityId)
        GLES30.glUniform1f(advectionProgram.loc("dt"), dt)
        GLES30.glUniform1f(advectionProgram.loc("dissipation"), config.VELOCITY_DISSIPATION)
        blit(advectionProgram, velocity.write)
        velocity.swap()

        GLES30.glUniform2f(advectionProgram.loc("dyeTexelSize"), dye.texelSizeX, dye.texelSizeY)
        GLES30.glUniform1i(advectionProgram.loc("uVelocity"), velocity.read.attach(0))
        GLES30.glUniform1i(advectionProgram.loc("uSource"), dye.read.attach(1))
        GLES30.glUniform1f(advectionProgram.loc("dissipation"), config.DENSITY_DISSIPATION)
        blit(advectionProgram, dye.write)
        dye.swap()

        val textureChanged = config.stepTextureChanged()
        if (textureChanged.get()) {
            textureChanged.set(false)
            loadBackgroundTexture()
        }
    }

    private fun render() {
        if (config.BLOOM && bloomFramebuffers.size >= 2) applyBloom(dye.read, bloom)
        if (config.SUNRAYS) {
            applySunrays(dye.read, dye.write, sunrays)
            blur(sunrays, sunraysTemp, 1)
        }
        GLES30.glDisable(GLES30.GL_BLEND)

        val p = displayProgram
        p.bind()
        GLES30.glUniform2f(p.loc("screenTexelSize"), 1f / surfaceWidth, 1f / surfaceHeight)
        GLES30.glUniform2f(p.loc("resolution"), surfaceWidth.toFloat(), surfaceHeight.toFloat())
        GLES30.glUniform1i(p.loc("uTexture"), dye.read.attach(0))
        GLES30.glUniform1i(p.loc("uBloom"), bloom.attach(1))
        GLES30.glUniform1i(p.loc("uSunrays"), sunrays.attach(2))
        GLES30.glActiveTexture(GLES30.GL_TEXTURE3)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, backgroundTexture)
        GLES30.glUniform1i(p.loc("uBackground"), 3)
        GLES30.glUniform1f(p.loc("time"), animationTime)
        GLES30.glUniform1f(p.loc("brightness"), config.BRIGHTNESS)
        GLES30.glUniform1f(p.loc("contrast"), config.CONTRAST)
        GLES30.glUniform1f(p.loc("saturate"), config.SATURATE)
        GLES30.glUniform1f(p.loc("dotsSize"), config.DOTS_SIZE)
        GLES30.glUniform1f(p.loc("particleSize"), config.PARTICLE_SIZE)
        GLES30.glUniform1f(p.loc("cartoonSize"), config.CARTOON_SIZE)
        GLES30.glUniform1f(p.loc("shadingMix"), config.SHADING_MIX.toFloat())
        val first = firstColor
        GLES30.glUniform3f(p.loc("uColor"), first[0], first[1], first[2])
        val third = thirdColor
        GLES30.glUniform3f(p.loc("backgroundColor"), third[0], third[1], third[2])
        GLES30.glUniform1f(p.loc("backgroundAlpha"), config.BACKGROUND_ALPHA)
        GLES30.glUniform1f(p.loc("backgroundTxSize"), config.BACKGROUND_TX_SIZE)
        GLES30.glUniform1f(p.loc("backgroundDepth"), config.BACKGROUND_DEPTH)
        GLES30.glUniform1f(p.loc("backgroundLight"), config.BACKGROUND_LIGHT)
        GLES30.glUniform1f(p.loc("backgroundAnimation"), config.BACKGROUND_ANIMATION.toFloat())
        GLES30.glUniform1f(p.loc("opaque"), if (wallpaperSurface) 1f else 0f)
        blit(p, null)
    }

    /**
     * Bloom: the bright part of the dye, blurred down a chain of halving framebuffers, added back
     * up the chain and scaled by the intensity into [destination].
     */
    private fun applyBloom(source: FBO, destination: FBO) {
        GLES30.glDisable(GLES30.GL_BLEND)
        bloomPrefilterProgram.bind()
        val knee = config.BLOOM_THRESHOLD * config.BLOOM_SOFT_KNEE + 0.0001f
        GLES30.glUniform3f(bloomPrefilterProgram.loc("curve"), config.BLOOM_THRESHOLD - knee, knee * 2f, 0.25f / knee)
        GLES30.glUniform1f(bloomPrefilterProgram.loc("threshold"), config.BLOOM_THRESHOLD)
        GLES30.glUniform1i(bloomPrefilterProgram.loc("uTexture"), source.attach(0))
        blit(bloomPrefilterProgram, destination)

        bloomBlurProgram.bind()
        var last = destination
        for (dest in bloomFramebuffers) {
            GLES30.glUniform2f(bloomBlurProgram.loc("texelSize"), last.texelSizeX, last.texelSizeY)
            GLES30.glUniform1i(bloomBlurProgram.loc("uTexture"), last.attach(0))
            blit(bloomBlurProgram, dest)
            last = dest
        }
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE)
        GLES30.glEnable(GLES30.GL_BLEND)
        for (i in bloomFramebuffers.size - 2 downTo 0) {
            val base = bloomFramebuffers[i]
            GLES30.glUniform2f(bloomBlurProgram.loc("texelSize"), last.texelSizeX, last.texelSizeY)
            GLES30.glUniform1i(bloomBlurProgram.loc("uTexture"), last.attach(0))
            blit(bloomBlurProgram, base)
            last = base
        }
        GLES30.glDisable(GLES30.GL_BLEND)

        bloomFinalProgram.bind()
        GLES30.glUniform2f(bloomFinalProgram.loc("texelSize"), last.texelSizeX, last.texelSizeY)
        GLES30.glUniform1i(bloomFinalProgram.loc("uTexture"), last.attach(0))
        GLES30.glUniform1f(bloomFinalProgram.loc("intensity"), config.BLOOM_INTENSITY)
        blit(bloomFinalProgram, destination)
    }

    /**
     * Sunrays: a mask of the gaps in the dye (drawn into [mask], a scratch buffer), blurred
     * radially from the centre into [destination].
     */
    private fun applySunrays(source: FBO, mask: FBO, destination: FBO) {
        GLES30.glDisable(GLES30.GL_BLEND)
        sunraysMaskProgram.bind()
        GLES30.glUniform1i(sunraysMaskProgram.loc("uTexture"), source.attach(0))
        blit(sunraysMaskProgram, mask)

        sunraysProgram.bind()
        GLES30.glUniform1f(sunraysProgram.loc("weight"), config.SUNRAYS_WEIGHT)
        GLES30.glUniform1i(sunraysProgram.loc("uTexture"), mask.attach(0))
        blit(sunraysProgram, destination)
    }

    private fun blur(target: FBO, temp: FBO, iterations: Int) {
        blurProgram.bind()
        repeat(iterations) {
            GLES30.glUniform2f(blurProgram.loc("blurStep"), target.texelSizeX, 0f)
            GLES30.glUniform1i(blurProgram.loc("uTexture"), target.attach(0))
            blit(blurProgram, temp)
            GLES30.glUniform2f(blurProgram.loc("blurStep"), 0f, target.texelSizeY)
            GLES30.glUniform1i(blurProgram.loc("uTexture"), temp.attach(0))
            blit(blurProgram, target)
        }
    }

    /**
     * Reads the surface and writes it to [file] as an opaque PNG, top row first.
     */
    private fun writeFrame(file: File) {
        val width = surfaceWidth
        val height = surfaceHeight
        val buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer)
        val argb = IntArray(width * height)
        for (row in 0 until height) {
            // GL's first row is the bottom one.
            val source = (height - 1 - row) * width
            for (col in 0 until width) {
                val i = (source + col) * 4
                val r = buffer.get(i).toInt() and 0xff
                val g = buffer.get(i + 1).toInt() and 0xff
                val b = buffer.get(i + 2).toInt() and 0xff
                argb[row * width + col] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        val bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
        try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Could not write the frame to %s", file)
        }
        bitmap.recycle()
    }
}
