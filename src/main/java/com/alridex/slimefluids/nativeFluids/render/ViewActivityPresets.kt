/*
 * Fills the preset and texture rows of the presets sheet from bundled assets. presets.json is
 * parsed into Preset objects and paired by index with five drawables. The texture numbers come
 * from file names under textures. A preset tap goes through applyPreset, which stops autoplay,
 * writes every setting in one editor and reapplies them. A texture tap writes only the texture
 * number and the background switch and calls applyPreferences directly, so autoplay keeps running.
 * The adapters keep no settings of their own; the preferences hold every choice.
 */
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
    // covers[it] pairs the preset at index it with a drawable. presets.json must hold at most five
    // entries, or the mapping below throws.
    val covers = intArrayOf(R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5)
    val presetAdapter = PresetAdapter(presets.indices.mapTo(ArrayList()) { CourseModel("preset_$it", covers[it], "") })
    presetAdapter.setOnItemClickListener { loadBuiltInPreset(presets[it]) }
    findViewById<RecyclerView>(R.id.side_recycle_viewer).adapter = presetAdapter

    // assets/textures/texture_N.png, ordered by N, the texture_number the renderer loads it by.
    val textures = assets.list("textures")!!.map { it.removePrefix("texture_").removeSuffix(".png").toInt() }.sorted()
    // The parsed numbers are sorted as integers, so texture_10 comes after texture_9. A file in
    // textures that is not named texture_N.png makes toInt throw before this point.
    val textureAdapter = PresetAdapterTextures(
        this, textures.mapTo(ArrayList()) { CourseModel("texture_$it", 0, "textures/texture_$it.png") }
    )
    // The renderer shows texture_0 for a number it has no image for.
    textureAdapter.selectedPosition = textures.indexOf(sharedPreferences.getInt("background_texture", 0)).coerceAtLeast(0)
    // A position turns back into its number, so card 2 of [0, 1, 5] stores 5. For the selection
    // above, a stored number that is absent, such as 7, gives indexOf -1, coerced to the first
    // card.
    textureAdapter.setOnItemClickListener {
        // Turning background on makes the chosen texture visible even if a preset had switched the
        // background off.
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
    // Every put lands in the single editor that applyPreset commits before applyPreferences runs,
    // so the renderer never sees part of a preset.
    applyPreset {
        putString("store_color", preset.color1)
        putString("store_second_color", preset.color2)
        putString("store_third_color", preset.color3)
        // sim_res is an Int because onCreate reads it with getSharedPreferencesInt. The quality
        // step that follows writes a name only when one maps exactly to dyeRes; otherwise the
        // stored quality stays.
        putInt("sim_res", preset.simRes)
        // The quality name whose dye resolution the preset has.
        listOf("VERY LOW", "LOW", "MEDIUM", "HIGH", "VERY HIGH", "ULTRA")
            .firstOrNull { settings.getQualityValue(it) == preset.dyeRes }?.let { putString("quality", it) }
        // splat_size and vorticity are kept as text, while the neighbouring values are floats.
        // Each put must keep the type the preference is read with.
        putString("splat_size", preset.splatRadius.toString())
        putFloat("splat_force", preset.splatForce)
        putString("vorticity", preset.vorticity.toString())
        putFloat("density_dissipation", preset.densityDissipation)
        putFloat("velocity_dissipation", preset.velocityDissipation)
        putFloat("pressure_dissipation", preset.pressureDissipation)
        putFloat("brightness_size", preset.brightnessSize)
        putFloat("gravity_force", preset.gravityForce)
        putFloat("particle_size", preset.particleSize)
        putFloat("bloom_intensity", preset.bloomIntensity)
        putFloat("bloom_threshold", preset.bloomThreshold)
        putFloat("sunrays_weight", preset.sunraysWeight)
        putFloat("bloom_soft_knee", preset.bloomSoftKnee)
        putFloat("contrast_intensity", preset.contrastSize)
        putFloat("saturate_intensity", preset.saturateSize)
        putFloat("cartoon_size", preset.cartoonSize)
        putFloat("background_tx_size", preset.backgroundTxSize)
        putFloat("background_depth_size", preset.backgroundDepthSize)
        putFloat("background_alpha_size", preset.backgroundAlphaSize)
        putFloat("background_light_size", preset.backgroundLightSize)
        putFloat("dots_size", preset.dotsSize)
        putString("mirror", preset.mirrorMode)
        putString("background_animation", preset.animationMode)
        putString("shading_mix", preset.shadingMixMode)
        putBoolean("invert", preset.switcher_invert)
        putBoolean("transparent", preset.switcher_transparent)
        putBoolean("colorful", preset.switcher_colorful)
        putBoolean("shading", preset.switcher_shading)
        putBoolean("spaces", preset.switcher_spaces)
        putBoolean("shading_default", preset.switcher_shading_default)
        putBoolean("metalic", preset.switcher_metalic)
        putBoolean("embos", preset.switcher_embos)
        putBoolean("reflection", preset.switcher_reflection)
        putBoolean("subsurface", preset.switcher_subsurface)
        putBoolean("specular", preset.switcher_specular)
        putBoolean("bloom", preset.switcher_bloom)
        putBoolean("sunrays", preset.switcher_sunrays)
        putBoolean("contrast", preset.switcher_contrast)
        putBoolean("saturate", preset.switcher_saturate)
        putBoolean("low_luminance", preset.switcher_low_ilumination)
        putBoolean("dots", preset.switcher_dots)
        putBoolean("particle", preset.switcher_particle)
        putBoolean("pixelate", preset.switcher_pixelate)
        putBoolean("posterize", preset.switcher_posterize)
        putBoolean("cartoon", preset.switcher_cartoon)
        putBoolean("chromatic", preset.switcher_chromatic)
        putBoolean("vignette", preset.switcher_vignette)
        putBoolean("black", preset.switcher_black)
        putBoolean("psych", preset.switcher_psych)
        putBoolean("gravity", preset.switcher_splat_gravity)
        putBoolean("kaleido", preset.switcher_kaleido)
        putBoolean("background", preset.switcher_background)
        putBoolean("background_color", preset.switcher_background_color)
        putBoolean("background_hd", preset.switcher_background_hd)
        putBoolean("background_reverse", preset.switcher_background_reverse)
        putBoolean("background_multiply", preset.switcher_background_multiply)
        putBoolean("background_seamless", preset.switcher_background_seamless)
        putBoolean("background_half", preset.switcher_background_half)
        // Stored as an Int, the same form the texture list writes and reads.
        putInt("background_texture", preset.texture)
        // A path the preset does not have is null, which removes the stored one.
        putString("autoplay_pathx", preset.autoplayPathX)
        putString("autoplay_pathy", preset.autoplayPathY)
        putString("autoplay_pathx2", preset.autoplayPathX2)
        putString("autoplay_pathy2", preset.autoplayPathY2)
        putString("autoplay_pathx3", preset.autoplayPathX3)
        putString("autoplay_pathy3", preset.autoplayPathY3)
        putString("autoplay_pathx4", preset.autoplayPathX4)
        putString("autoplay_pathy4", preset.autoplayPathY4)
        putString("autoplay_pathx5", preset.autoplayPathX5)
        putString("autoplay_pathy5", preset.autoplayPathY5)
    }
    // Logs the whole Preset through its toString.
    Timber.tag("ViewActivity").d("Built-in preset applied: %s", preset)
}
