/*
 * Collects the GLES helpers used at renderer setup: a capability check against the device's
 * reported GL ES version, reading shader source from the APK assets, and compiling that source
 * into a shader object. The compile status is checked and any failure is logged.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLES30
import timber.log.Timber

/**
 * Small GLES helpers shared by the renderer and GLProgram: the ES 2 check, shader assets and
 * shader compilation.
 */
object GLESUtils {

    /**
     * The device reports the highest GLES version it supports; 0x20000 is OpenGL ES 2.0.
     */
    @JvmStatic
    fun isSupportEs2(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.deviceConfigurationInfo.reqGlEsVersion >= 0x20000
    }

    /**
     * Reads a shader asset (for example "shader/displayShader.glsl") as UTF-8 text.
     */
    @JvmStatic
    fun readAssetShaderCode(context: Context, path: String): String =
        context.assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }

    /**
     * Compiles [code] as a shader of [type] (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER) and returns
     * the shader id. A failed compile is logged with the driver's info log; the id is still
     * returned, and linking a program with it fails in turn.
     */
    @JvmStatic
    fun compileShaderCode(type: Int, code: String): Int {
        // On failure glCreateShader returns 0, and that 0 is passed through the calls below and
        // returned.
        val shader = GLES30.glCreateShader(type)
        GLES30.glShaderSource(shader, code)
        GLES30.glCompileShader(shader)

        // glGetShaderiv writes the status into index 0 of the array; 0 is GL_FALSE, meaning the
        // compile failed.
        val status = IntArray(1)
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Timber.tag("NativeBuildLogKotlin").e("Shader compile failed: %s", GLES30.glGetShaderInfoLog(shader))
        }
        // The shader is returned, not deleted, on both paths; the caller owns the id.
        return shader
    }
}
