/*
 * Holds one complete set of fluid-rendering settings as plain fields: four color strings, integer
 * simulation and dye resolutions, float strengths for splats, dissipation, bloom, sunrays and
 * post-effects, mode strings, a long run of boolean switches, a texture index and ten autoplay
 * path strings. One positional constructor fills every field at once. After that, only texture has
 * a public getter and setter, though classes in the same package can still read or write any field
 * directly. toString turns the whole instance into JSON through Gson, so the field names are also
 * the JSON keys.
 */
package com.alridex.slimefluids.nativeFluids.render;

import com.google.gson.Gson;

/**
 * Package-private, so only code in this render package can construct a preset or reach its fields.
 */
class Preset {
    /**
     * The four colors are kept as strings exactly as passed; nothing here parses or checks their
     * format, and a null stays null.
     */
    String color1;
    String color2;
    String color3;
    String color4;

    /**
     * Resolutions are stored as given with no bound applied, so zero or negative values pass
     * through unchanged.
     */
    int simRes;
    int dyeRes;

    /**
     * Simulation strengths are raw floats with no clamping; a NaN or infinite value is accepted
     * here but makes toString throw, since Gson by default refuses to write such numbers.
     */
    float splatRadius;
    float splatForce;
    float vorticity;
    float densityDissipation;
    float velocityDissipation;
    float pressureDissipation;
    float brightnessSize;
    float gravityForce;
    float particleSize;

    /**
     * The fields are declared as threshold, sunraysWeight, softKnee, while the constructor takes
     * threshold, softKnee, sunraysWeight; the assignments go by name, so callers must follow the
     * parameter order, not this field order.
     */
    float bloomIntensity;
    float bloomThreshold;
    float sunraysWeight;
    float bloomSoftKnee;

    float contrastSize;
    float saturateSize;
    float cartoonSize;
    float backgroundTxSize;
    float backgroundDepthSize;
    float backgroundAlphaSize;

    float dotsSize;


    /**
     * Mode strings are free text; this class enforces no set of allowed values.
     */
    String colorMode;
    String mirrorMode;
    String animationMode;
    String shadingMixMode;

    /**
     * Effect switches; the constructor sets each one explicitly, so none relies on the false
     * default of a Java boolean field.
     */
    boolean switcher_cb;
    boolean switcher_invert;
    boolean switcher_transparent;
    boolean switcher_colorful;
    boolean switcher_shading;
    boolean switcher_spaces;
    boolean switcher_shading_default;
    boolean switcher_metalic;
    boolean switcher_embos;
    boolean switcher_reflection;
    boolean switcher_subsurface;
    boolean switcher_specular;
    boolean switcher_bloom;
    boolean switcher_sunrays;
    boolean switcher_contrast;
    boolean switcher_saturate;
    boolean switcher_low_ilumination;
    boolean switcher_dots;
    boolean switcher_particle;
    boolean switcher_pixelate;
    boolean switcher_posterize;
    boolean switcher_cartoon;
    boolean switcher_chromatic;
    boolean switcher_vignette;
    boolean switcher_black;
    boolean switcher_psych;
    boolean switcher_splat_gravity;
    boolean switcher_kaleido;
    boolean switcher_background;
    boolean switcher_background_color;
    boolean switcher_background_hd;
    boolean switcher_background_reverse;

    /**
     * Texture index, the one field with public accessors, so it can change after construction
     * without building a new preset.
     */
    int texture;

    /**
     * Five X/Y pairs of path strings, stored verbatim; nothing in this class parses their content.
     */
    String autoplayPathX;
    String autoplayPathY;
    String autoplayPathX2;
    String autoplayPathY2;
    String autoplayPathX3;
    String autoplayPathY3;
    String autoplayPathX4;
    String autoplayPathY4;
    String autoplayPathX5;
    String autoplayPathY5;

    /**
     * These four settings come last in the constructor, after the autoplay paths, matching their
     * place among the fields.
     */
    float backgroundLightSize;
    boolean switcher_background_multiply;
    boolean switcher_background_seamless;
    boolean switcher_background_half;

    /**
     * Every argument is positional and many share a type, so two swapped floats or booleans still
     * compile and silently land in the wrong setting.
     */
    Preset(
            String color1,
            String color2,
            String color3,
            String color4,
            int simRes,
            int dyeRes,
            float splatRadius,
            float splatForce,
            float vorticity,
            float densityDissipation,
            float velocityDissipation,
            float pressureDissipation,
            float brightnessSize,
            float gravityForce,
            float particleSize,
            float bloomIntensity,
            float bloomThreshold,
            float bloomSoftKnee,
            float sunraysWeight,
            float contrastSize,
            float saturateSize,
            float cartoonSize,
            float backgroundTxSize,
            float backgroundDepthSize,
            float backgroundAlphaSize,
            float dotsSize,
            String colorMode,
            String mirrorMode,
            String animationMode,
            String shadingMixMode,
            boolean switcher_cb,
            boolean switcher_invert,
            boolean switcher_transparent,
            boolean switcher_colorful,
            boolean switcher_shading,
            boolean switcher_spaces,
            boolean switcher_shading_default,
            boolean switcher_metalic,
            boolean switcher_embos,
            boolean switcher_reflection,
            boolean switcher_subsurface,
            boolean switcher_specular,
            boolean switcher_bloom,
            boolean switcher_sunrays,
            boolean switcher_contrast,
            boolean switcher_saturate,
            boolean switcher_low_ilumination,
            boolean switcher_dots,
            boolean switcher_particle,
            boolean switcher_pixelate,
            boolean switcher_posterize,
            boolean switcher_cartoon,
            boolean switcher_chromatic,
            boolean switcher_vignette,
            boolean switcher_black,
            boolean switcher_psych,
            boolean switcher_splat_gravity,
            boolean switcher_kaleido,
            boolean switcher_background,
            boolean switcher_background_color,
            boolean switcher_background_hd,
            boolean switcher_background_reverse,
            int texture,
            String autoplayPathX,
            String autoplayPathY,
            String autoplayPathX2,
            String autoplayPathY2,
            String autoplayPathX3,
            String autoplayPathY3,
            String autoplayPathX4,
            String autoplayPathY4,
            String autoplayPathX5,
            String autoplayPathY5,
            float backgroundLightSize,
            boolean switcher_background_multiply,
            boolean switcher_background_seamless,
            boolean switcher_background_half
    ) {
        // Each argument is copied into the field of the same name; string references are stored
        // directly with no null check or trimming.
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.simRes = simRes;
        this.dyeRes = dyeRes;
        this.splatRadius = splatRadius;
        this.splatForce = splatForce;
        this.vorticity = vorticity;
        this.densityDissipation = densityDissipation;
        this.velocityDissipation = velocityDissipation;
        this.pressureDissipation = pressureDissipation;
        this.brightnessSize = brightnessSize;
        this.gravityForce = gravityForce;
        this.particleSize = particleSize;
        this.bloomIntensity = bloomIntensity;
        this.bloomThreshold = bloomThreshold;
        this.sunraysWeight = sunraysWeight;
        this.bloomSoftKnee = bloomSoftKnee;
        this.contrastSize = contrastSize;
        this.saturateSize = saturateSize;
        this.cartoonSize = cartoonSize;
        this.backgroundTxSize = backgroundTxSize;
        this.backgroundDepthSize = backgroundDepthSize;
        this.backgroundAlphaSize = backgroundAlphaSize;
        this.dotsSize = dotsSize;
        this.colorMode = colorMode;
        this.mirrorMode = mirrorMode;
        this.animationMode = animationMode;
        this.shadingMixMode = shadingMixMode;
        this.switcher_cb = switcher_cb;
        this.switcher_invert = switcher_invert;
        this.switcher_transparent = switcher_transparent;
        this.switcher_colorful = switcher_colorful;
        this.switcher_shading = switcher_shading;
        this.switcher_spaces = switcher_spaces;
        this.switcher_shading_default = switcher_shading_default;
        this.switcher_metalic = switcher_metalic;
        this.switcher_embos = switcher_embos;
        this.switcher_reflection = switcher_reflection;
        this.switcher_subsurface = switcher_subsurface;
        this.switcher_specular = switcher_specular;
        this.switcher_bloom = switcher_bloom;
        this.switcher_sunrays = switcher_sunrays;
        this.switcher_contrast = switcher_contrast;
        this.switcher_saturate = switcher_saturate;
        this.switcher_low_ilumination = switcher_low_ilumination;
        this.switcher_dots = switcher_dots;
        this.switcher_particle = switcher_particle;
        this.switcher_pixelate = switcher_pixelate;
        this.switcher_posterize = switcher_posterize;
        this.switcher_cartoon = switcher_cartoon;
        this.switcher_chromatic = switcher_chromatic;
        this.switcher_vignette = switcher_vignette;
        this.switcher_black = switcher_black;
        this.switcher_psych = switcher_psych;
        this.switcher_splat_gravity = switcher_splat_gravity;
        this.switcher_kaleido = switcher_kaleido;
        this.switcher_background = switcher_background;
        this.switcher_background_color = switcher_background_color;
        this.switcher_background_hd = switcher_background_hd;
        this.switcher_background_reverse = switcher_background_reverse;
        this.texture = texture;
        this.autoplayPathX = autoplayPathX;
        this.autoplayPathY = autoplayPathY;
        this.autoplayPathX2 = autoplayPathX2;
        this.autoplayPathY2 = autoplayPathY2;
        this.autoplayPathX3 = autoplayPathX3;
        this.autoplayPathY3 = autoplayPathY3;
        this.autoplayPathX4 = autoplayPathX4;
        this.autoplayPathY4 = autoplayPathY4;
        this.autoplayPathX5 = autoplayPathX5;
        this.autoplayPathY5 = autoplayPathY5;
        this.backgroundLightSize = backgroundLightSize;
        this.switcher_background_multiply = switcher_background_multiply;
        this.switcher_background_seamless = switcher_background_seamless;
        this.switcher_background_half = switcher_background_half;
    }

    @Override
    public String toString() {
        // A fresh Gson is built on each call and reflects over the instance fields; with default
        // settings, null strings are left out of the JSON instead of being written as null.
        return new Gson().toJson(this);
    }

    public int getTexture() {
        return texture;
    }

    /**
     * No range check, so any int, including a negative one, becomes the new texture index.
     */
    public void setTexture(int texture) {
        this.texture = texture;
    }
}
