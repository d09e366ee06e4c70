/*
 * Holds one full set of settings as plain fields and turns them into JSON text through toString.
 * Values enter only through the setters and leave through the getters or through toString.
 * toString hands the whole object to a fresh Gson instance, which reads the private fields
 * directly by reflection, so the JSON keys are exactly the field names and the getters and setters
 * play no part in it. No setter checks or converts its value, and nothing ties one field to
 * another, so any combination can be stored and serialized.
 */
package com.alridex.slimefluids.utils;

import com.google.gson.Gson;

/**
 * Defines the AddItem class that represents an item with various properties.
 */
public class AddItem {
    /**
     * These float settings start at 0.0 until set, and Gson writes them as numbers such as 0.0. A
     * NaN or infinite value stored here makes toJson throw under Gson's default settings instead
     * of producing text.
     */
    private float brightness_size;
    private float density_dissipation;
    private float velocity_dissipation;
    private float pressure_dissipation;
    /**
     * sim_res and background_texture are ints that start at 0. Unlike the String settings beside
     * them, they always appear in the JSON, since a primitive can never be null.
     */
    private int sim_res;
    private int background_texture;
    /**
     * quality, speed and vorticity are kept as text and never parsed here, so whatever string is
     * stored is written back unchanged. While one is null, Gson's default settings leave its key
     * out of the JSON entirely.
     */
    private String quality;
    private String speed;
    private String vorticity;
    private float dots_size;
    private float contrast_intensity;
    private String background_animation;
    private float saturate_intensity;
    private float bloom_threshold;
    private float bloom_intensity;
    private float bloom_soft_knee;
    private float sunrays_weight;
    /**
     * mirror is a String, not a boolean like the flags further down, so its JSON value is either
     * quoted text or the key is absent.
     */
    private String mirror;

    /**
     * The three color strings are stored exactly as given, and this class checks no format for
     * them. store_two_color_state is an independent flag: setting it neither clears nor requires
     * any of the three strings.
     */
    private String store_color;
    private String store_second_color;
    private String store_third_color;
    private boolean store_two_color_state;

    /**
     * The autoplay path values come as five x/y pairs, the first pair unnumbered and the rest
     * suffixed 2 to 5. Each is an independent String, so a pair can be half set, and an unset one
     * is omitted from the JSON. The autoplay boolean further down is separate and does not depend
     * on them.
     */
    private String autoplay_pathx;
    private String autoplay_pathy;
    private String autoplay_pathx2;
    private String autoplay_pathy2;
    private String autoplay_pathx3;
    private String autoplay_pathy3;
    private String autoplay_pathx4;
    private String autoplay_pathy4;
    private String autoplay_pathx5;
    private String autoplay_pathy5;

    /**
     * splat_size is text while splat_force is a float, so the two serialize differently. For
     * example, an unset splat_force appears as 0.0, whereas an unset splat_size does not appear at
     * all.
     */
    private String splat_size;
    private float splat_force;

    /**
     * Every boolean flag defaults to false and always appears in the JSON as true or false.
     * Setting one flag never changes another here.
     */
    private boolean autoplay;
    private boolean dots;
    private boolean transparent;
    private boolean sunrays;
    private boolean bloom;
    private boolean shading;
    private boolean reflection;
    private boolean specular;
    private boolean subsurface;
    private boolean background;
    private boolean random_color;
    private boolean background_hd;
    private boolean particle;
    private boolean background_reverse;
    /**
     * These three floats sit among the flags but are plain numbers that start at 0.0, like the
     * other float settings.
     */
    private float background_alpha_size;
    private float background_tx_size;
    private float background_depth_size;
    private boolean vignette;
    private boolean chromatic;
    private boolean colorful;
    private boolean metalic;
    private boolean touch;
    private boolean invert;
    private boolean background_color;
    private boolean shadow_mode;
    private boolean posterize;
    private boolean pixelate;
    private boolean contrast;
    private boolean saturate;
    private boolean gravity;
    private boolean kaleido;
    private boolean spaces;
    private boolean embos;
    private boolean cartoon;
    private boolean low_luminance;
    private boolean psych;
    private boolean black;


    /**
     * Returns a String representation of this AddItem object in JSON format.
     *
     * @return a String representation of this AddItem object in JSON format.
     */
    @Override
    public String toString() {
        // A new Gson is built on every call, so the result reflects the field values at that
        // moment. For example, a fresh object after setAutoplay(true) and setSim_res(128) yields
        // JSON with "sim_res":128 and "autoplay":true, every other boolean false, every other
        // float 0.0 and no String keys at all. Because toString returns this JSON, string
        // concatenation or logging of an AddItem produces it as well.
        return new Gson().toJson(this);
    }

    /**
     * Each getter returns the stored field as is. For the String values that means null until the
     * matching setter has been called, so callers must handle null.
     */
    public String getAutoplay_pathx() {
        return autoplay_pathx;
    }

    public String getAutoplay_pathx2() {
        return autoplay_pathx2;
    }

    public String getAutoplay_pathx3() {
        return autoplay_pathx3;
    }

    public String getAutoplay_pathx4() {
        return autoplay_pathx4;
    }

    public String getAutoplay_pathx5() {
        return autoplay_pathx5;
    }

    public String getAutoplay_pathy() {
        return autoplay_pathy;
    }

    public String getAutoplay_pathy2() {
        return autoplay_pathy2;
    }

    public String getAutoplay_pathy3() {
        return autoplay_pathy3;
    }

    public String getAutoplay_pathy4() {
        return autoplay_pathy4;
    }

    public String getAutoplay_pathy5() {
        return autoplay_pathy5;
    }

    /**
     * A float getter returns 0.0 for a value never set, which cannot be told apart from an
     * explicit 0.0.
     */
    public float getBackground_alpha_size() {
        return background_alpha_size;
    }

    public String getBackground_animation() {
        return background_animation;
    }

    public float getBackground_depth_size() {
        return background_depth_size;
    }

    /**
     * Returns the raw int, which is 0 until set.
     */
    public int getBackground_texture() {
        return background_texture;
    }

    public float getBackground_tx_size() {
        return background_tx_size;
    }

    public float getBloom_intensity() {
        return bloom_intensity;
    }

    public float getBloom_soft_knee() {
        return bloom_soft_knee;
    }

    public float getBloom_threshold() {
        return bloom_threshold;
    }

    public float getBrightness_size() {
        return brightness_size;
    }

    public float getContrast_intensity() {
        return contrast_intensity;
    }

    public float getDensity_dissipation() {
        return density_dissipation;
    }

    public float getDots_size() {
        return dots_size;
    }

    public String getMirror() {
        return mirror;
    }

    public float getPressure_dissipation() {
        return pressure_dissipation;
    }

    public String getQuality() {
        return quality;
    }

    public float getSaturate_intensity() {
        return saturate_intensity;
    }

    public int getSim_res() {
        return sim_res;
    }

    public String getSpeed() {
        return speed;
    }

    public float getSplat_force() {
        return splat_force;
    }

    public String getSplat_size() {
        return splat_size;
    }

    public String getStore_color() {
        return store_color;
    }

    public String getStore_second_color() {
        return store_second_color;
    }

    public String getStore_third_color() {
        return store_third_color;
    }

    public float getSunrays_weight() {
        return sunrays_weight;
    }

    public float getVelocity_dissipation() {
        return velocity_dissipation;
    }

    public String getVorticity() {
        return vorticity;
    }

    /**
     * The is-prefixed getters read the boolean flags, and a flag never set reads false.
     */
    public boolean isAutoplay() {
        return autoplay;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isBackground_color() {
        return background_color;
    }

    public boolean isBackground_hd() {
        return background_hd;
    }

    public boolean isBackground_reverse() {
        return background_reverse;
    }

    public boolean isBlack() {
        return black;
    }

    public boolean isBloom() {
        return bloom;
    }

    public boolean isCartoon() {
        return cartoon;
    }

    public boolean isChromatic() {
        return chromatic;
    }

    public boolean isColorful() {
        return colorful;
    }

    public boolean isContrast() {
        return contrast;
    }

    public boolean isDots() {
        return dots;
    }

    public boolean isEmbos() {
        return embos;
    }

    public boolean isGravity() {
        return gravity;
    }

    public boolean isInvert() {
        return invert;
    }

    public boolean isKaleido() {
        return kaleido;
    }

    public boolean isLow_luminance() {
        return low_luminance;
    }

    public boolean isMetalic() {
        return metalic;
    }

    public boolean isParticle() {
        return particle;
    }

    public boolean isPixelate() {
        return pixelate;
    }

    public boolean isPosterize() {
        return posterize;
    }

    public boolean isPsych() {
        return psych;
    }

    public boolean isRandom_color() {
        return random_color;
    }

    public boolean isReflection() {
        return reflection;
    }

    public boolean isSaturate() {
        return saturate;
    }

    public boolean isShading() {
        return shading;
    }

    public boolean isShadow_mode() {
        return shadow_mode;
    }

    public boolean isSpaces() {
        return spaces;
    }

    public boolean isSpecular() {
        return specular;
    }

    /**
     * This flag is read independently of the color strings it sits beside.
     */
    public boolean isStore_two_color_state() {
        return store_two_color_state;
    }

    public boolean isSubsurface() {
        return subsurface;
    }

    public boolean isSunrays() {
        return sunrays;
    }

    public boolean isTouch() {
        return touch;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public boolean isVignette() {
        return vignette;
    }

    /**
     * Setters assign without validation or side effects, so the last call wins and the change
     * shows up in the next toString.
     */
    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    /**
     * Path setters take the text as given. Passing null clears the value and drops its key from
     * the JSON.
     */
    public void setAutoplay_pathx(String autoplay_pathx) {
        this.autoplay_pathx = autoplay_pathx;
    }

    public void setAutoplay_pathx2(String autoplay_pathx2) {
        this.autoplay_pathx2 = autoplay_pathx2;
    }

    public void setAutoplay_pathx3(String autoplay_pathx3) {
        this.autoplay_pathx3 = autoplay_pathx3;
    }

    public void setAutoplay_pathx4(String autoplay_pathx4) {
        this.autoplay_pathx4 = autoplay_pathx4;
    }

    public void setAutoplay_pathx5(String autoplay_pathx5) {
        this.autoplay_pathx5 = autoplay_pathx5;
    }

    public void setAutoplay_pathy(String autoplay_pathy) {
        this.autoplay_pathy = autoplay_pathy;
    }

    public void setAutoplay_pathy2(String autoplay_pathy2) {
        this.autoplay_pathy2 = autoplay_pathy2;
    }

    public void setAutoplay_pathy3(String autoplay_pathy3) {
        this.autoplay_pathy3 = autoplay_pathy3;
    }

    public void setAutoplay_pathy4(String autoplay_pathy4) {
        this.autoplay_pathy4 = autoplay_pathy4;
    }

    public void setAutoplay_pathy5(String autoplay_pathy5) {
        this.autoplay_pathy5 = autoplay_pathy5;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    /**
     * A float stored here passes straight to Gson. NaN or infinity is not rejected at this point
     * and only fails later, when toString serializes it.
     */
    public void setBackground_alpha_size(float background_alpha_size) {
        this.background_alpha_size = background_alpha_size;
    }

    public void setBackground_animation(String background_animation) {
        this.background_animation = background_animation;
    }

    public void setBackground_color(boolean background_color) {
        this.background_color = background_color;
    }

    public void setBackground_depth_size(float background_depth_size) {
        this.background_depth_size = background_depth_size;
    }

    public void setBackground_hd(boolean background_hd) {
        this.background_hd = background_hd;
    }

    public void setBackground_reverse(boolean background_reverse) {
        this.background_reverse = background_reverse;
    }

    /**
     * Any int is accepted, including negatives, and nothing here maps it to anything else.
     */
    public void setBackground_texture(int background_texture) {
        this.background_texture = background_texture;
    }

    public void setBackground_tx_size(float background_tx_size) {
        this.background_tx_size = background_tx_size;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public void setBloom(boolean bloom) {
        this.bloom = bloom;
    }

    public void setBloom_intensity(float bloom_intensity) {
        this.bloom_intensity = bloom_intensity;
    }

    public void setBloom_soft_knee(float bloom_soft_knee) {
        this.bloom_soft_knee = bloom_soft_knee;
    }

    public void setBloom_threshold(float bloom_threshold) {
        this.bloom_threshold = bloom_threshold;
    }

    public void setBrightness_size(float brightness_size) {
        this.brightness_size = brightness_size;
    }

    public void setCartoon(boolean cartoon) {
        this.cartoon = cartoon;
    }

    public void setChromatic(boolean chromatic) {
        this.chromatic = chromatic;
    }

    public void setColorful(boolean colorful) {
        this.colorful = colorful;
    }

    public void setContrast(boolean contrast) {
        this.contrast = contrast;
    }

    public void setContrast_intensity(float contrast_intensity) {
        this.contrast_intensity = contrast_intensity;
    }

    public void setDensity_dissipation(float density_dissipation) {
        this.density_dissipation = density_dissipation;
    }

    public void setDots(boolean dots) {
        this.dots = dots;
    }

    public void setDots_size(float dots_size) {
        this.dots_size = dots_size;
    }

    public void setEmbos(boolean embos) {
        this.embos = embos;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    public void setKaleido(boolean kaleido) {
        this.kaleido = kaleido;
    }

    public void setLow_luminance(boolean low_luminance) {
        this.low_luminance = low_luminance;
    }

    public void setMetalic(boolean metalic) {
        this.metalic = metalic;
    }

    public void setMirror(String mirror) {
        this.mirror = mirror;
    }

    public void setParticle(boolean particle) {
        this.particle = particle;
    }

    public void setPixelate(boolean pixelate) {
        this.pixelate = pixelate;
    }

    public void setPosterize(boolean posterize) {
        this.posterize = posterize;
    }

    public void setPressure_dissipation(float pressure_dissipation) {
        this.pressure_dissipation = pressure_dissipation;
    }

    public void setPsych(boolean psych) {
        this.psych = psych;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRandom_color(boolean random_color) {
        this.random_color = random_color;
    }

    public void setReflection(boolean reflection) {
        this.reflection = reflection;
    }

    public void setSaturate(boolean saturate) {
        this.saturate = saturate;
    }

    public void setSaturate_intensity(float saturate_intensity) {
        this.saturate_intensity = saturate_intensity;
    }

    public void setShading(boolean shading) {
        this.shading = shading;
    }

    public void setShadow_mode(boolean shadow_mode) {
        this.shadow_mode = shadow_mode;
    }

    /**
     * Stored as given, so the value always appears as a number in the next toString output.
     */
    public void setSim_res(int sim_res) {
        this.sim_res = sim_res;
    }

    public void setSpaces(boolean spaces) {
        this.spaces = spaces;
    }

    public void setSpecular(boolean specular) {
        this.specular = specular;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Overwrites the previous force, and a value of 0.0 serializes the same as never having called
     * this.
     */
    public void setSplat_force(float splat_force) {
        this.splat_force = splat_force;
    }

    public void setSplat_size(String splat_size) {
        this.splat_size = splat_size;
    }

    /**
     * Colors are stored as plain strings, and null removes the key from the JSON.
     */
    public void setStore_color(String store_color) {
        this.store_color = store_color;
    }

    public void setStore_second_color(String store_second_color) {
        this.store_second_color = store_second_color;
    }

    public void setStore_third_color(String store_third_color) {
        this.store_third_color = store_third_color;
    }

    /**
     * Changing this flag leaves the three color strings untouched.
     */
    public void setStore_two_color_state(boolean store_two_color_state) {
        this.store_two_color_state = store_two_color_state;
    }

    public void setSubsurface(boolean subsurface) {
        this.subsurface = subsurface;
    }

    public void setSunrays(boolean sunrays) {
        this.sunrays = sunrays;
    }

    public void setSunrays_weight(float sunrays_weight) {
        this.sunrays_weight = sunrays_weight;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setVelocity_dissipation(float velocity_dissipation) {
        this.velocity_dissipation = velocity_dissipation;
    }

    public void setVignette(boolean vignette) {
        this.vignette = vignette;
    }

    /**
     * A null vorticity is stored without complaint and simply vanishes from the next toString
     * output.
     */
    public void setVorticity(String vorticity) {
        this.vorticity = vorticity;
    }

}
