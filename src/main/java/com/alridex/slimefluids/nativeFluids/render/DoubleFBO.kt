package com.alridex.slimefluids.nativeFluids.render

/**
 * Represents two textures for rendering. The textures are swapped (pinged-ponged) each round
 *
 * @constructor Creates a new DoubleFBO with given properties
 */
class DoubleFBO(
    w: Int, h: Int,
    internalFormat: Int,
    format: Int,
    type: Int,
    param: Int
) {

    /**
     * Shaders sample from read and render into write. Calling swap() after each pass makes that
     * pass's output the next pass's input.
     */
    var read: FBO = FBO(w, h, internalFormat, format, type, param)
    var write: FBO = FBO(w, h, internalFormat, format, type, param)
    /**
     * The size fields are copied from read once. Both FBOs are built with the same size, so the
     * values stay valid after any number of swaps.
     */
    var texelSizeX: Float = read.texelSizeX
    var texelSizeY: Float = read.texelSizeY
    var width: Int = read.width
    var height: Int = read.height

    /**
     * Swaps the read and write fbo (switches their texture's value)
     */
    fun swap() {
        val temp = read
        read = write
        write = temp
    }

    companion object {
        /**
         * Negative sizes make both FBOs placeholders that create no GL objects.
         */
        fun buildDefault(): DoubleFBO = DoubleFBO(-1, -1, -1, -1, -1, -1)
    }
}
