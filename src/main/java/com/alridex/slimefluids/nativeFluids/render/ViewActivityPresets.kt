package com.alridex.slimefluids.nativeFluids.render

import androidx.recyclerview.widget.RecyclerView

import com.alridex.slimefluids.R
import com.alridex.slimefluids.ui.home.CourseModel
import com.alridex.slimefluids.ui.home.PresetAdapter
import com.alridex.slimefluids.ui.home.PresetAdapterTextures
import com.google.gson.Gson

import timber.log.Timber

/**
 * The built-in presets and the background textures of ViewActivity, a card each. A tap stores
 * the card's values in the preferences and applies them as a custom preset is applied.
 */
internal fun ViewActivity.setUpPresetLists() {
    // One Preset per entry of assets/presets.json, its card the drawable at the same index.
    val presets = assets.open("presets.json").reader().use { Gson().fromJson(it, Array<Preset>::class.java) }
    val covers = intArrayOf(R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5)
    val presetAdapter = PresetAdapter(presets.indices.mapTo(ArrayList()) { CourseModel("preset_$it", covers[it], "") })
    presetAdapter.setOnItemClickListener { loadBuiltInPreset(presets[it]) }
    findViewById<RecyclerView>(R.id.side_recycle_viewer).adapter = presetAdapter

    // assets/textures/texture_N.png, ordered by N, the texture_number the renderer loads it by.
    val textures = assets.list("textures")!!.map { it.removePrefix("texture_").removeSuffix(".png").toInt() }.sorted()
    val textureAdapter = PresetAdapterTextures(
        this, textures.mapTo(ArrayList()) { CourseModel("texture_$it", 0, "textures/texture_$it.png") }
    )
    // The renderer shows texture_0 for a number it has no image for.
    textureAdapter.selectedPosition = textures.indexOf(sharedPreferences.getInt("background_texture", 0)).coerceAtLeast(0)
    textureAdapter.setOnItemClickListener {
        sharedPreferences.edit().putInt("background_texture", textures[it]).putBoolean("background", true).apply()
        applyPreferences()
    }
    findViewById<RecyclerView>(R.id.recycle_viewer_textures).adapter = textureAdapter
}

/**
 * Writes each preset field to the preference that holds its setting, in that preference's type.
 * color4, colorMode and switcher_cb have no preference and are not stored.
 */
private fun ViewActivity.loadBuiltInPreset(preset: Preset) {
    // As loadCustomPreset does: running autoplay stops before the new paths come.
    if (settings.getSharedPreferencesBoolean("autoplay", false)) {
        settings.autoPlay("stopAutoplay")
        render.cleanPathsAndCourtines()
    }
    val editor = sharedPreferences.edit()
    editor.putString("store_color", preset.color1)
    editor.putString("store_second_color", preset.color2)
    editor.putString("store_third_color", preset.color3)
    editor.putInt("sim_res", preset.simRes)
    // The quality name whose dye resolution the preset has.
    listOf("VERY LOW", "LOW", "MEDIUM", "HIGH", "VERY HIGH", "ULTRA")
        .firstOrNull { settings.getQualityValue(it) == preset.dyeRes }?.let { editor.putString("quality", it) }
    editor.putString("splat_size", preset.splatRadius.toString())
    editor.putFloat("splat_force", preset.splatForce)
    editor.putString("vorticity", preset.vorticity.toString())
    editor.putFloat("density_dissipation", preset.densityDissipation)
    editor.putFloat("velocity_dissipation", preset.velocityDissipation)
    editor.putFloat("pressure_dissipation", preset.pressureDissipation)
    editor.putFloat("brightness_size", preset.brightnessSize)
    editor.putFloat("gravity_force", preset.gravityForce)
    editor.putFloat("particle_size", preset.particleSize)
    editor.putFloat("bloom_intensity", preset.bloomIntensity)
    editor.putFloat("bloom_threshold", preset.bloomThreshold)
    editor.putFloat("sunrays_weight", preset.sunraysWeight)
    editor.putFloat("bloom_soft_knee", preset.bloomSoftKnee)
    editor.putFloat("contrast_intensity", preset.contrastSize)
    editor.putFloat("saturate_intensity", preset.saturateSize)
    editor.putFloat("cartoon_size", preset.cartoonSize)
    editor.putFloat("background_tx_size", preset.backgroundTxSize)
    editor.putFloat("background_depth_size", preset.backgroundDepthSize)
    editor.putFloat("background_alpha_size", preset.backgroundAlphaSize)
    editor.putFloat("background_light_size", preset.backgroundLightSize)
    editor.putFloat("dots_size", preset.dotsSize)
    editor.putString("mirror", preset.mirrorMode)
    editor.putString("background_animation", preset.animationMode)
    editor.putString("shading_mix", preset.shadingMixMode)
    editor.putBoolean("invert", preset.switcher_invert)
    editor.putBoolean("transparent", preset.switcher_transparent)
    editor.putBoolean("colorful", preset.switcher_colorful)
    editor.putBoolean("shading", preset.switcher_shading)
    editor.putBoolean("spaces", preset.switcher_spaces)
    editor.putBoolean("shading_default", preset.switcher_shading_default)
    editor.putBoolean("metalic", preset.switcher_metalic)
    editor.putBoolean("embos", preset.switcher_embos)
    editor.putBoolean("reflection", preset.switcher_reflection)
    editor.putBoolean("subsurface", preset.switcher_subsurface)
    editor.putBoolean("specular", preset.switcher_specular)
    editor.putBoolean("bloom", preset.switcher_bloom)
    editor.putBoolean("sunrays", preset.switcher_sunrays)
    editor.putBoolean("contrast", preset.switcher_contrast)
    editor.putBoolean("saturate", preset.switcher_saturate)
    editor.putBoolean("low_luminance", preset.switcher_low_ilumination)
    editor.putBoolean("dots", preset.switcher_dots)
    editor.putBoolean("particle", preset.switcher_particle)
    editor.putBoolean("pixelate", preset.switcher_pixelate)
    editor.putBoolean("posterize", preset.switcher_posterize)
    editor.putBoolean("cartoon", preset.switcher_cartoon)
    editor.putBoolean("chromatic", preset.switcher_chromatic)
    editor.putBoolean("vignette", preset.switcher_vignette)
    editor.putBoolean("black", preset.switcher_black)
    editor.putBoolean("psych", preset.switcher_psych)
    editor.putBoolean("gravity", preset.switcher_splat_gravity)
    editor.putBoolean("kaleido", preset.switcher_kaleido)
    editor.putBoolean("background", preset.switcher_background)
    editor.putBoolean("background_color", preset.switcher_background_color)
    editor.putBoolean("background_hd", preset.switcher_background_hd)
    editor.putBoolean("background_reverse", preset.switcher_background_reverse)
    editor.putBoolean("background_multiply", preset.switcher_background_multiply)
    editor.putBoolean("background_seamless", preset.switcher_background_seamless)
    editor.putBoolean("background_half", preset.switcher_background_half)
    editor.putInt("background_texture", preset.texture)
    // A path the preset does not have is null, which removes the stored one.
    editor.putString("autoplay_pathx", preset.autoplayPathX)
    editor.putString("autoplay_pathy", preset.autoplayPathY)
    editor.putString("autoplay_pathx2", preset.autoplayPathX2)
    editor.putString("autoplay_pathy2", preset.autoplayPathY2)
    editor.putString("autoplay_pathx3", preset.autoplayPathX3)
    editor.putString("autoplay_pathy3", preset.autoplayPathY3)
    editor.putString("autoplay_pathx4", preset.autoplayPathX4)
    editor.putString("autoplay_pathy4", preset.autoplayPathY4)
    editor.putString("autoplay_pathx5", preset.autoplayPathX5)
    editor.putString("autoplay_pathy5", preset.autoplayPathY5)
    editor.apply()
    applyPreferences()
    render.clearView()
    Timber.tag("ViewActivity").d("Built-in preset applied: %s", preset)
}
