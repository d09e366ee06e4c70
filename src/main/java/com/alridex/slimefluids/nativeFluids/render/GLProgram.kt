package com.alridex.slimefluids.nativeFluids.render

import android.content.Context
import android.opengl.GLES30
import java.nio.IntBuffer
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.text.Charsets
import timber.log.Timber

/**
 * Represents a GLES30 [program][int] and provides functionalities for working with it
 *
 * @constructor Builds a new [GLProgram].
 *      <br></br>The program is built using the passed in vertex shader and fragment shader
 * @param vertexShader The id of the vertex shader to use for this program
 * @param fragmentShader The id of the fragment shader to use for this program
 */
class GLProgram
/**
 *
 * @param vertexShader The id of the vertex shader to use for this program
 * @param fragmentShader The id of the fragment shader to use for this program
 */
constructor(private val vertexShader: Int, fragmentShader: Int) {
    var uniforms: MutableMap<String, Int> = LinkedHashMap()
    /**
     * Returns the program id (this is used to reference this program against the GLES30 context)
     *
     * @return The program id (this is used to reference this program against the GLES30 context)
     */
    var programId: Int = 0
        private set

    init {

        // If either shader id is -1, the result is a placeholder with programId 0 and an empty
        // uniforms map.
        if (vertexShader != -1 && fragmentShader != -1) {
            programId = GLES30.glCreateProgram()

            GLES30.glAttachShader(programId, vertexShader)
            GLES30.glAttachShader(programId, fragmentShader)

            GLES30.glLinkProgram(programId)

            val uniformCount = IntBuffer.allocate(1)

            GLES30.glGetProgramiv(programId, GLES30.GL_ACTIVE_UNIFORMS, uniformCount)

            // Each active uniform index is looked up by name, and the name is mapped to its
            // location for later glUniform calls.
            for (i in 0 until uniformCount.get(0)) {
                val length = IntArray(1)
                val size = IntArray(1)
                val type = IntArray(1)
                val nameBytes = ByteArray(50)

                GLES30.glGetActiveUniform(
                    programId,
                    i,
                    nameBytes.size,
                    length,
                    0,
                    size,
                    0,
                    type,
                    0,
                    nameBytes,
                    0
                )

                // length[0] is the number of bytes written, not counting the terminator, so the
                // name has no trailing zero bytes.
                val uniformName = String(nameBytes, 0, length[0], Charsets.UTF_8)
                // The location is fetched by name, because a uniform's index and its location are
                // not the same value.
                val uniformLocation = GLES30.glGetUniformLocation(programId, uniformName)
                uniforms[uniformName] = uniformLocation
                Timber.tag("NativeBuildLogKotlin").d(uniformName)
            }
        }
    }

    /**
     * Rebuilds this program from its vertex shader and the display fragment shader
     * <br></br>The keywords are added as #defines at the beginning of the fragment shader
     *
     * @param context The context used to read the fragment shader asset
     * @param keywords The keywords to add to the beginning of the fragment shader
     */
    fun setKeywords(context: Context, keywords: ArrayList<String>) {
        /*
		Setup the keywords. Add them to the top of the fragment program
		 */
        var keywordsStr = ""
        // Each keyword becomes its own line. For example, ["A", "B"] prepends "#define A\n#define
        // B\n".
        for (keyword in keywords) {
            keywordsStr += "#define $keyword\n"
        }

        val fragmentCode = GLESUtils.readAssetShaderCode(context, "shader/displayShader.glsl")

        val fragmentShader = GLESUtils.compileShaderCode(GLES30.GL_FRAGMENT_SHADER, keywordsStr + fragmentCode)
        shaderIds.add(fragmentShader)
        val newProgram = GLES30.glCreateProgram()
        GLES30.glAttachShader(newProgram, vertexShader)
        GLES30.glAttachShader(newProgram, fragmentShader)

        GLES30.glLinkProgram(newProgram)

        // The new program is linked and made current before the old one is deleted, so programId
        // never refers to a deleted program. Its uniform locations are read again, since the old
        // program's locations do not hold for the new one.
        val oldProgram = programId
        programId = newProgram
        GLES30.glUseProgram(programId)
        val uniformCount = IntArray(1)
        GLES30.glGetProgramiv(programId, GLES30.GL_ACTIVE_UNIFORMS, uniformCount, 0)
        uniforms = (0 until uniformCount[0]).map { GLES30.glGetActiveUniform(programId, it, IntArray(1), 0, IntArray(1), 0) }
            .associateWith { GLES30.glGetUniformLocation(programId, it) }.toMutableMap()

        GLES30.glDeleteProgram(oldProgram)



    }

    /**
     * Binds the program as the top program in the GLES30 context
     */
    fun bind() {
        GLES30.glUseProgram(programId)
    }

}
