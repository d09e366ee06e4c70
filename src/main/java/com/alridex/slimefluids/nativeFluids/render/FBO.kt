package com.alridex.slimefluids.nativeFluids.render

import android.opengl.GLES30
import timber.log.Timber

/**
 * Holds information about a texture and its fbo. This called so that the texture can be used as a/for render buffers in the program
 *
 * @constructor Creates a new [FBO]. The created instance is a texture buffer with the given properties
 */
class FBO(
    w: Int,
    h: Int,
    internalFormat: Int,
    format: Int,
    type: Int,
    param: Int
) {
    var width: Int = 0
    var height: Int = 0
    private var texture: Int = 0
    var fbo: Int = 0
    var texelSizeX: Float = 0f
    var texelSizeY: Float = 0f

    init {
        // A negative width makes a placeholder: no GL objects are created and every field stays 0,
        // which is what buildDefault() produces.
        if (w >= 0) {
            width = w
            height = h

            val textureReference = IntArray(1)
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
            GLES30.glGenTextures(1, textureReference, 0)
            texture = textureReference[0]
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture)

            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, param)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, param)
            // Clamping keeps samples near a border from wrapping around to the opposite edge.
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)


            // The null pixel pointer only allocates storage. The contents come from rendering into
            // the framebuffer.
            GLES30.glTexImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                internalFormat,
                w,
                h,
                0,
                format,
                type,
                null
            )


            val fboReference = IntArray(1)
            GLES30.glGenFramebuffers(1, fboReference, 0)
            fbo = fboReference[0]
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fbo)
            GLES30.glFramebufferTexture2D(
                GLES30.GL_FRAMEBUFFER,
                GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D,
                texture, 0
            )

            // An incomplete framebuffer is only logged, and construction carries on.
            if (GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER) != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                Timber.tag("NativeBuildLogKotlin").d("ERROR::FRAMEBUFFER:: Framebuffer is not complete!")
            }
            // The viewport is set to this size so the clear covers the whole new texture. It stays
            // set after the constructor returns.
            GLES30.glViewport(0, 0, w, h)
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)

            // This is the size of one texel in UV units. For example, w = 256 gives 1 / 256 =
            // 0.00390625.
            texelSizeX = (1.0 / w).toFloat()
            texelSizeY = (1.0 / h).toFloat()
            // Only real allocations are counted. Placeholders never reach this line.
            countTextures++
            Timber.e("textureCount 2: $countTextures")
        }
    }


    /**
     * Binds this texture to the given texture unit value and returns the texture unit the texture is bound to
     *
     * @param id The index of the texture unit to bind to
     * @return The texture unit this texture is bound to
     */
    fun attach(id: Int): Int {
        // id is an offset from GL_TEXTURE0, so id 2 binds to GL_TEXTURE2. The returned id is the
        // value a sampler uniform expects.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + id)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture)

        return id
    }

    fun release() {
        GLES30.glDeleteTextures(1, intArrayOf(texture), 0)
        GLES30.glDeleteFramebuffers(1, intArrayOf(fbo), 0)
    }

    /**
     * Companion object - provides default instance(s)
     */
    companion object {

        /**
         * Builds and returns a new [FBO] with default properties
         *
         * @return a new [FBO] with default properties
         */
        fun buildDefault(): FBO = FBO(-1, -1, -1, -1, -1, -1)

    }
}
