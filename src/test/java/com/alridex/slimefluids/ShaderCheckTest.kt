/*
 * Runs the external glslangValidator over the renderer's shader assets. The tool must be on the
 * PATH, and the working directory must be the module directory, since dir is relative. Each source
 * is written to a temporary file with the version line first and linked against the shared vertex
 * file. A nonzero exit fails the test with the tool's output in the message.
 */
package com.alridex.slimefluids

import com.alridex.slimefluids.nativeFluids.render.FluidSimulatorRender
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Every fragment shader asset, and the display shader under each keyword the renderer emits and
 * under all of them at once, validates as GLSL ES 1.00 and links with the vertex shader (the files
 * carry no #version line, so it is added here).
 */
class ShaderCheckTest {
    private val dir = File("src/main/assets/shader")
    private val vertex = File.createTempFile("base", ".vert").apply {
        writeText("#version 100\n" + File(dir, "baseVertexShader.glsl").readText())
        deleteOnExit()
    }

    private fun validate(name: String, source: String) {
        val fragment = File.createTempFile("shader", ".frag")
        fragment.writeText("#version 100\n$source")
        val process = ProcessBuilder("glslangValidator", "-l", vertex.path, fragment.path)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        assertEquals("$name: $output", 0, process.waitFor())
        fragment.delete()
    }

    @Test
    fun shadersValidateAsGlslEs100() {
        val fragments = dir.listFiles { f -> f.name.endsWith(".glsl") && f.name != "baseVertexShader.glsl" }!!
        // The count is pinned, so adding or removing a fragment shader asset means changing 16.
        assertEquals(16, fragments.size)
        fragments.forEach { validate(it.name, it.readText()) }

        val display = File(dir, "displayShader.glsl").readText()
        val keywords = FluidSimulatorRender.DISPLAY_KEYWORDS
        keywords.forEach { validate("displayShader.glsl with $it", "#define $it\n$display") }
        // With keywords A and B, the source becomes "#define A\n#define B\n" followed by the
        // display shader.
        validate("displayShader.glsl with all", keywords.joinToString("") { "#define $it\n" } + display)
    }
}
