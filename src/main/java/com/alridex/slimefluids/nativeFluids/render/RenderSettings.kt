/*
 * Connects SharedPreferences to a FluidSimulatorRender. setFirstRunDefaults seeds every key once,
 * and setUp reads each key back and pushes it through the renderer's string-keyed calls:
 * enableDisable for flags, setSize for floats, setQuality for integers, the hex setters for
 * colours and setAutoplayPath for parsed coordinate lists. Most setUp steps call the renderer
 * through !!, so setUp needs a renderer to exist. Only turnOnOff and autoPlay return early, with a
 * log line, when renderOf gives null. The getters and the two name-to-number maps are public and
 * can be used on their own.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import timber.log.Timber

/**
 * The stored settings as the renderer takes them, shared by WallpaperServiceNative's engine and
 * ViewActivity: the first-run defaults, and setUp, which sends every stored preference to the
 * renderer. The renderer is asked for on each use, so it may be built after this object; with none,
 * the calls are logged and ignored as before.
 */
class RenderSettings(
    private val sharedPreferences: SharedPreferences,
    private val renderOf: () -> FluidSimulatorRender?
) {
    /**
     * A getter, not a stored value: each read calls renderOf again, so a renderer built or
     * replaced after construction is picked up without rebuilding this object.
     */
    private val render: FluidSimulatorRender?
        get() = renderOf()

    /**
     * Writes the first-run defaults; the wallpaper engine and ViewActivity both call it before
     * building their renderer.
     */
    fun setFirstRunDefaults() {
        // Defaults are written once; firstrun is cleared in the same batch. apply() updates
        // the in-memory values at once and writes to disk in the background, so the reads
        // that follow the call already see them.
        if (sharedPreferences.getBoolean("firstrun", true)) {
            val editor = sharedPreferences.edit()
            // Colours are stored as hex text and handed to the renderer's hex setters unchanged in
            // setUpColorMode.
            editor.putString("store_color", "#0064ff")
            editor.putString("store_second_color", "#ff3200")
            editor.putBoolean("store_two_color_state", false)
            // mirror must hold one of the names setUpMirrorMode matches; NONE clears all three
            // mirror flags.
            editor.putString("mirror", "NONE")
            editor.putBoolean("touch", true)
            // Autoplay starts off, so the first setUp takes the stop branch of setUpAutoplay.
            editor.putBoolean("autoplay", false)
            // Stored as a bracketed, comma-separated float list, the format
            // convertStringToArrayList parses.
            editor.putString(
                "autoplay_pathx",
                "[960.0, 959.9452, 959.7807, 959.5066, 959.12305, 958.6301, 958.0279, 957.31665, 956.49646, 955.5678, 954.53076, 953.38574, 952.1332, 950.7732, 949.30646, 947.7333, 946.0542, 944.2697, 942.3804, 940.3867, 938.2893, 936.0889, 933.7862, 931.3817, 928.87634, 926.27075, 923.56586, 920.7623, 917.8611, 914.86304, 911.76917, 908.5802, 905.2973, 901.9214, 898.4535, 894.8947, 891.2461, 887.5088, 883.68384, 879.7725, 875.776, 871.69543, 867.5321, 863.28735, 858.9623, 854.5585, 850.077, 845.5194, 840.887, 836.1812, 831.40356, 826.55536, 821.6381, 816.65344, 811.60266, 806.48755, 801.30945, 796.07007, 790.7709, 785.4137, 780.0, 774.53143, 769.00977, 763.4366, 757.8136, 752.1426, 746.4252, 740.6632, 734.85834, 729.01245, 723.1272, 717.2045, 711.2461, 705.2538, 699.22943, 693.17487, 687.0919, 680.98236, 674.8482, 668.6912, 662.5133, 656.3164, 650.1023, 643.8729, 637.63025, 631.3761, 625.1123, 618.84094, 612.56384, 606.28284, 600.0, 593.7171, 587.43616, 581.15906, 574.8877, 568.6239, 562.3697, 556.1271, 549.89764, 543.68353, 537.48663, 531.3088, 525.1518, 519.0176, 512.9081, 506.82513, 500.77057, 494.74615, 488.7538, 482.79547, 476.87274, 470.9875, 465.14157, 459.3368, 453.57477, 447.85742, 442.18634, 436.56348, 430.99023, 425.4685, 420.0, 414.5863, 409.22906, 403.92993, 398.69052, 393.51248, 388.39734, 383.34656, 378.36182, 373.4447, 368.59644, 363.81873, 359.11298, 354.4806, 349.92297, 345.44156, 341.03763, 336.71265, 332.46786, 328.30453, 324.22394, 320.22742, 316.31613, 312.49118, 308.75385, 305.10522, 301.54645, 298.0786, 294.70267, 291.41977, 288.23087, 285.13687, 282.1389, 279.23764, 276.43414, 273.72922, 271.12363, 268.61823, 266.21378, 263.91104, 261.71063, 259.6133, 257.61966, 255.73029, 253.9458, 252.2667, 250.69354, 249.22678, 247.86685, 246.6142, 245.46921, 244.43219, 243.50348, 242.68338, 241.9721, 241.3699, 240.87692, 240.49335, 240.2193, 240.05481, 240.0, 240.05481, 240.2193, 240.49338, 240.87695, 241.3699, 241.9721, 242.68338, 243.50351, 244.43219, 245.46921, 246.61423, 247.86688, 249.2268, 250.69354, 252.26672, 253.9458, 255.73029, 257.6197, 259.6133, 261.7107, 263.91107, 266.21384, 268.6183, 271.12366, 273.7292, 276.43417, 279.23764, 282.1389, 285.13693, 288.23087, 291.4198, 294.7027, 298.07858, 301.54648, 305.10526, 308.75397, 312.4912, 316.3161, 320.2275, 324.22397, 328.30453, 332.46793, 336.71268, 341.03775, 345.4416, 349.923, 354.48065, 359.11304, 363.81882, 368.5965, 373.4447, 378.362, 383.34668, 388.39725, 393.5125, 398.69055, 403.93005, 409.2292, 414.58636, 420.00003, 425.46854, 430.99023, 436.56354, 442.18646, 447.85745, 453.57483, 459.33676, 465.14172, 470.9876, 476.87277, 482.79547, 488.75385, 494.74628, 500.7706, 506.82516, 512.90826, 519.0176, 525.15173, 531.30884, 537.4867, 543.6837, 549.8978, 556.12714, 562.3698, 568.62396, 574.88763, 581.1592, 587.4363, 593.71716, 600.0, 606.28284, 612.5639, 618.841, 625.11237, 631.37604, 637.6302, 643.87305, 650.10236, 656.3164, 662.5135, 668.69116, 674.84827, 680.9824, 687.0919, 693.175, 699.22955, 705.2537, 711.24615, 717.2045, 723.1274, 729.0126, 734.85846, 740.66327, 746.4252, 752.1426, 757.8137, 763.43665, 769.00977, 774.5315, 780.0, 785.4138, 790.771, 796.07007, 801.30945, 806.4875, 811.6028, 816.65344, 821.6381, 826.5555, 831.4035, 836.18115, 840.8871, 845.5194, 850.07715, 854.55853, 858.9624, 863.28735, 867.53217, 871.69556, 875.77606, 879.7726, 883.6839, 887.5088, 891.2461, 894.8948, 898.45355, 901.9214, 905.2973, 908.5802, 911.76917, 914.86316, 917.86115, 920.76245, 923.5658, 926.2709, 928.8764, 931.3817, 933.78625, 936.089, 938.2893, 940.3867, 942.3804, 944.2698, 946.05426, 947.7333, 949.3065, 950.7732, 952.1331, 953.3858, 954.53076, 955.5678, 956.49646, 957.31665, 958.0279, 958.6301, 959.12305, 959.5066, 959.7807, 959.9452]"
        )
            // Read back by setUpAutoplay as the y list of the slot named path; the x and y lists
            // are sent to the renderer in separate calls.
            editor.putString(
                "autoplay_pathy",
                "[960.0, 966.28284, 972.56384, 978.84094, 985.1123, 991.3761, 997.63025, 1003.873, 1010.1023, 1016.3164, 1022.51337, 1028.6913, 1034.8483, 1040.9824, 1047.0919, 1053.1748, 1059.2295, 1065.2538, 1071.2461, 1077.2046, 1083.1272, 1089.0125, 1094.8584, 1100.6632, 1106.4252, 1112.1426, 1117.8136, 1123.4366, 1129.0098, 1134.5315, 1140.0, 1145.4137, 1150.771, 1156.0701, 1161.3094, 1166.4875, 1171.6027, 1176.6534, 1181.6382, 1186.5553, 1191.4036, 1196.1813, 1200.887, 1205.5194, 1210.077, 1214.5585, 1218.9624, 1223.2874, 1227.5322, 1231.6954, 1235.776, 1239.7726, 1243.6838, 1247.5088, 1251.2461, 1254.8948, 1258.4536, 1261.9214, 1265.2974, 1268.5802, 1271.7692, 1274.863, 1277.8611, 1280.7623, 1283.5659, 1286.2708, 1288.8763, 1291.3817, 1293.7861, 1296.0889, 1298.2893, 1300.3867, 1302.3804, 1304.2698, 1306.0542, 1307.7333, 1309.3064, 1310.7732, 1312.1332, 1313.3857, 1314.5308, 1315.5679, 1316.4965, 1317.3167, 1318.0278, 1318.6301, 1319.123, 1319.5066, 1319.7808, 1319.9452, 1320.0, 1319.9452, 1319.7808, 1319.5066, 1319.123, 1318.6301, 1318.0278, 1317.3167, 1316.4965, 1315.5677, 1314.5308, 1313.3857, 1312.133, 1310.7732, 1309.3064, 1307.7333, 1306.0542, 1304.2698, 1302.3804, 1300.3867, 1298.2893, 1296.0889, 1293.7861, 1291.3817, 1288.8763, 1286.2708, 1283.5658, 1280.7623, 1277.8611, 1274.863, 1271.7692, 1268.5802, 1265.2974, 1261.9214, 1258.4535, 1254.8948, 1251.2461, 1247.5088, 1243.6838, 1239.7726, 1235.776, 1231.6954, 1227.5321, 1223.2874, 1218.9623, 1214.5585, 1210.077, 1205.5194, 1200.887, 1196.1813, 1191.4034, 1186.5553, 1181.6382, 1176.6533, 1171.6027, 1166.4874, 1161.3094, 1156.0701, 1150.7709, 1145.4137, 1140.0, 1134.5315, 1129.0098, 1123.4365, 1117.8136, 1112.1426, 1106.4252, 1100.6631, 1094.8584, 1089.0125, 1083.1272, 1077.2045, 1071.2461, 1065.2538, 1059.2295, 1053.1748, 1047.0919, 1040.9824, 1034.8481, 1028.6912, 1022.51337, 1016.3164, 1010.10223, 1003.8729, 997.63025, 991.37604, 985.1123, 978.8409, 972.5638, 966.2829, 959.99994, 953.71716, 947.43616, 941.15906, 934.88763, 928.6239, 922.36975, 916.127, 909.8977, 903.6836, 897.4866, 891.3088, 885.1517, 879.0175, 872.90814, 866.8251, 860.7705, 854.7462, 848.7538, 842.7954, 836.8727, 830.9875, 825.1416, 819.33673, 813.57477, 807.8574, 802.18634, 796.5634, 790.9902, 785.4685, 780.0, 774.58624, 769.22906, 763.92993, 758.69055, 753.5125, 748.3972, 743.34656, 738.36194, 733.4446, 728.59644, 723.8188, 719.1129, 714.4806, 709.9229, 705.4415, 701.03766, 696.71265, 692.46783, 688.3045, 684.224, 680.2274, 676.31604, 672.49115, 668.7539, 665.1052, 661.54645, 658.0785, 654.70264, 651.41974, 648.23083, 645.1369, 642.1389, 639.2376, 636.4341, 633.7292, 631.12366, 628.6183, 626.21375, 623.911, 621.71063, 619.6133, 617.6196, 615.7302, 613.9458, 612.2667, 610.6935, 609.2268, 607.8669, 606.6142, 605.46924, 604.4321, 603.5035, 602.68335, 601.9721, 601.3699, 600.87695, 600.49335, 600.2193, 600.0548, 600.0, 600.0548, 600.2193, 600.4934, 600.87695, 601.3699, 601.9721, 602.68335, 603.50354, 604.43225, 605.46924, 606.6142, 607.8669, 609.2268, 610.69354, 612.2667, 613.9458, 615.7302, 617.6196, 619.6133, 621.7107, 623.9111, 626.21387, 628.6183, 631.12366, 633.7292, 636.4342, 639.2377, 642.1389, 645.1369, 648.23083, 651.4198, 654.70276, 658.0786, 661.54645, 665.1052, 668.7539, 672.4912, 676.31616, 680.22754, 684.224, 688.3045, 692.4679, 696.71265, 701.0378, 705.44165, 709.92303, 714.4806, 719.113, 723.81885, 728.59656, 733.4447, 738.36194, 743.3466, 748.3973, 753.5126, 758.6906, 763.93, 769.22906, 774.5863, 780.0001, 785.4686, 790.99023, 796.5636, 802.18634, 807.85754, 813.5748, 819.3368, 825.1418, 830.9877, 836.8727, 842.79553, 848.7539, 854.74634, 860.7707, 866.8252, 872.90814, 879.01764, 885.15173, 891.30884, 897.48676, 903.68365, 909.8977, 916.127, 922.3699, 928.624, 934.8877, 941.15906, 947.43616, 953.7172]"
        )
            // splat_size, vorticity and speed are stored as strings and parsed with toFloat when
            // read, while the other numbers are stored as floats or ints. Each key's stored type
            // must match the getter that reads it back.
            editor.putString("splat_size", "0.05")
            editor.putString("vorticity", "0.00")
            editor.putString("speed", "15.0")
            // quality is stored by name; getQualityValue turns MEDIUM into 512.
            editor.putString("quality", "MEDIUM")
            editor.putString("background_animation", "NONE")
            editor.putInt("sim_res", 128)
            editor.putBoolean("dissipation", false)
            editor.putBoolean("random_color", false)
            editor.putBoolean("colorful", false)
            editor.putBoolean("shading", true)
            editor.putBoolean("shading_default", true)
            editor.putBoolean("spaces", false)
            editor.putBoolean("metalic", false)
            editor.putBoolean("embos", false)
            editor.putBoolean("reflection", false)
            editor.putBoolean("subsurface", false)
            editor.putBoolean("specular", false)
            editor.putString("shading_mix", "NONE")
            // Of the effects that carry a size, only bloom and sunrays start on.
            editor.putBoolean("bloom", true)
            editor.putFloat("bloom_intensity", 0.3f)
            editor.putFloat("bloom_threshold", 1.0f)
            editor.putFloat("bloom_soft_knee", 0.7f)
            editor.putBoolean("sunrays", true)
            editor.putFloat("sunrays_weight", 1.0f)
            editor.putBoolean("contrast", false)
            editor.putFloat("contrast_intensity", 1.0f)
            editor.putBoolean("saturate", false)
            editor.putFloat("saturate_intensity", 1.0f)
            editor.putBoolean("dots", false)
            editor.putFloat("dots_size", 17.0f)
            editor.putBoolean("particle", false)
            editor.putFloat("particle_size", 0f)
            editor.putBoolean("pixelate", false)
            editor.putBoolean("posterize", false)
            editor.putBoolean("cartoon", false)
            editor.putFloat("cartoon_size", 20.0f)
            editor.putBoolean("chromatic", false)
            editor.putBoolean("vignette", false)
            editor.putBoolean("black", false)
            editor.putBoolean("psych", false)
            editor.putBoolean("gravity", false)
            editor.putFloat("gravity_force", 0.3f)
            editor.putBoolean("kaleido", false)
            editor.putBoolean("background", false)
            editor.putBoolean("background_color", false)
            editor.putBoolean("background_hd", false)
            editor.putBoolean("background_reverse", false)
            editor.putBoolean("background_multiply", false)
            editor.putBoolean("background_seamless", false)
            editor.putBoolean("background_half", false)
            editor.putFloat("background_alpha_size", 1.0f)
            editor.putFloat("background_light_size", 0.0f)
            editor.putFloat("background_tx_size", 3.0f)
            editor.putFloat("background_depth_size", 0.1f)
            // An index that setUpEffectSettings sends unchanged as texture_number while background
            // is on.
            editor.putInt("background_texture", 0)
            // These are four of the five floats that setUpRenderSettings sends on every setUp,
            // whatever the effect flags.
            editor.putFloat("density_dissipation", 1.0f)
            editor.putFloat("velocity_dissipation", 2.0f)
            editor.putFloat("brightness_size", 1.1f)
            editor.putFloat("pressure_dissipation", 0.8f)
            editor.putFloat("splat_force", 6000.0f)
            editor.putBoolean("low_luminance", false)
            editor.putBoolean("reload", false)
            // firstrun goes false in the same batch as the defaults, so later calls skip the whole
            // block and never overwrite the user's changes.
            editor.putBoolean("firstrun", false)
            editor.apply()

        }
    }

    /**
     * Parses a list such as "[1.0, 2.5]": the split gives "[1.0" and "2.5]", brackets are
     * stripped, each part is trimmed and parsed, giving [1.0, 2.5]. An empty string gives an
     * empty list; null throws, and a non-numeric item throws NumberFormatException.
     */
    private fun convertStringToArrayList(input: String?): ArrayList<Float> {
        val resultList = ArrayList<Float>()

        // Split the input string by commas and following whitespace, dropping trailing empty entries
        fun String.splitToList(): List<String> =
            split(",\\s*".toRegex()).dropLastWhile { it.isEmpty() }

        // Example: "[]" splits into the one item "[]". It is not empty, so it survives
        // dropLastWhile, and the bracket removal below empties it. The empty check then skips it,
        // giving an empty list.
        val values = input!!.splitToList()

        values.forEach { value ->
            // Remove any brackets
            var trimmedValue = value

            // Brackets are removed wherever they occur in an item, not only at its ends.
            if (trimmedValue.contains("[")) {
                trimmedValue = trimmedValue.replace("[", "")
            }

            if (trimmedValue.contains("]")) {
                trimmedValue = trimmedValue.replace("]", "")
            }

            // Remove leading and trailing whitespace and control characters
            trimmedValue = trimmedValue.trim { it <= ' ' }

            // Parse the cleaned-up value to a Float
            if (trimmedValue != "") {
                // toFloat also accepts forms such as "1e3" or "NaN". Anything it cannot parse
                // throws and aborts the whole list, not just that item.
                val floatValue = trimmedValue.toFloat()
                resultList.add(floatValue)
            }
        }

        // A new list on every call, so the renderer's setAutoplayPath receives its own instance
        // each time.
        return resultList
    }

    /**
     * Sends every stored setting to the renderer, the engine's and ViewActivity's alike.
     */
    fun setUp() {
        // Nothing is cached. Calling setUp again after the preferences change resends every value,
        // including all ten autoplay path lists.
        setUpRenderSettings()
        setUpMirrorMode()
        setUpColorMode()
        setUpSplatSettings()
        setUpEffectSettings()
        setUpAutoplay()
    }

    private fun setUpRenderSettings() {
        // Sent on every setUp. The fallbacks match the first-run values except brightness_size,
        // whose fallback is 1 while first run stores 1.1.
        render!!.setSize(
            "velocity_dissipation",
            getSharedPreferencesFloat("velocity_dissipation", 2f)
        )
        render!!.setSize(
            "density_dissipation",
            getSharedPreferencesFloat("density_dissipation", 1f)
        )
        render!!.setSize(
            "brightness_size",
            getSharedPreferencesFloat("brightness_size", 1f)
        )
        render!!.setSize(
            "pressure_dissipation",
            getSharedPreferencesFloat("pressure_dissipation", 0.8f)
        )
        render!!.setSize(
            "splat_force",
            getSharedPreferencesFloat("splat_force", 6000f)
        )
    }

    /**
     * Maps the quality name to the dye resolution; "MEDIUM" gives 512 and any unlisted name
     * gives 64.
     */
    fun getQualityValue(quality: String?): Int {
        // Matching is exact and case-sensitive, so "medium" reaches the else branch and gives 64.
        return when (quality) {
            "VERY LOW" -> 128
            "LOW" -> 256
            "MEDIUM" -> 512
            "HIGH" -> 1024
            "VERY HIGH" -> 1536
            "ULTRA" -> 2048
            else -> 64
        }
    }

    /**
     * Maps the animation name to the number sent to the renderer; "NONE" and any unlisted name
     * give 0. Names must match exactly, spaces included, as in "BLACK HOLE R".
     */
    private fun getBackgroundAnimationValue(animation: String?): Int {
        // The stored preference keeps the name, so renumbering a branch changes what
        // setQuality("background_animation") receives for existing users.
        return when (animation) {
            "TOP" -> 1
            "BOTTOM" -> 2
            "LEFT" -> 3
            "RIGHT" -> 4
            "PULSE" -> 5
            "COLOR" -> 6
            "ZOOM" -> 7
            "ROTATE" -> 8
            "WAVEH" -> 9
            "WAVEV" -> 10
            "SPIRALI" -> 11
            "RIPPLE" -> 12
            "TWIST" -> 13
            "RADIAL" -> 14
            "NOISE" -> 15
            "VORTEX" -> 16
            "WAVEP" -> 17
            "PINCH" -> 18
            "CIRCLE" -> 19
            "TURBULENCE" -> 20
            "BLACK HOLE" -> 21
            "BLACK HOLE R" -> 22
            "GOO" -> 23
            "VOID" -> 24
            "WATER" -> 25
            "FLY H" -> 26
            "FLY V" -> 27
            "FLY R" -> 28
            else -> 0
        }
    }

    /**
     * "COLOR" gives 1, "BLACK" gives 2, and anything else, "NONE" included, gives 0.
     */
    private fun getShadingMixValue(shadingMix: String?): Int {
        // The result goes to setQuality under shading_mix in setUpEffectSettings, whether or not
        // shading is on.
        return when (shadingMix) {
            "COLOR" -> 1
            "BLACK" -> 2
            else -> 0
        }
    }


    private fun setUpMirrorMode() {
        val mirrorMode = getSharedPreferencesString("mirror", "")
        // An unlisted value matches no branch and leaves the renderer's mirror flags as they
        // were. QUADRUPLE turns all three on.
        when (mirrorMode) {
            "NONE" -> {
                // Every listed branch sets all three flags, so switching between listed modes
                // never leaves a flag from the previous mode on.
                turnOnOff("mirror_x", false)
                turnOnOff("mirror_y", false)
                turnOnOff("mirror_diagonal", false)
            }

            "HORIZONTAL" -> {
                turnOnOff("mirror_x", true)
                turnOnOff("mirror_y", false)
                turnOnOff("mirror_diagonal", false)
            }

            "VERTICAL" -> {
                turnOnOff("mirror_y", true)
                turnOnOff("mirror_x", false)
                turnOnOff("mirror_diagonal", false)
            }

            "DIAGONAL" -> {
                turnOnOff("mirror_diagonal", true)
                turnOnOff("mirror_x", false)
                turnOnOff("mirror_y", false)
            }

            "QUADRUPLE" -> {
                turnOnOff("mirror_x", true)
                turnOnOff("mirror_y", true)
                turnOnOff("mirror_diagonal", true)
            }
        }
    }

    private fun setUpColorMode() {
        // Colorful mode turns both two-color and random-color modes off. Otherwise the stored
        // hex strings are handed to the renderer; store_third_color gets no first-run default.
        if (getSharedPreferencesBoolean("colorful", false)) {
            // Only the two other mode flags are cleared here; no colour is sent in this branch, so
            // the renderer gets no new colours while colorful is on.
            turnOnOff("colorful", true)
            turnOnOff("two_colors", false)
            turnOnOff("random_color", false)
        } else {
            turnOnOff("colorful", false)
            val storeColor =
                getSharedPreferencesString("store_color", "")
            val storeSecondColor =
                getSharedPreferencesString("store_second_color", "")
            val storeThirdColor =
                getSharedPreferencesString("store_third_color", "")
            val storeTwoColorState: Boolean =
                getSharedPreferencesBoolean("store_two_color_state", false)
            // All three colours are sent whatever the two-color state; store_third_color reads as
            // the empty fallback until something stores it.
            render!!.hexToRgb(storeColor!!)
            render!!.secondHexToRgb(storeSecondColor!!)
            render!!.thirdHexToRgb(storeThirdColor!!)
            // two_colors and random_color follow their stored switches and are sent after the
            // colours.
            turnOnOff("two_colors", storeTwoColorState)
            turnOnOff(
                "random_color",
                getSharedPreferencesBoolean("random_color", false)
            )
        }
    }

    private fun setUpSplatSettings() {
        // Stored as strings; "0.05" becomes 0.05f, and text that is not a number throws
        // NumberFormatException.
        val splatSize = getSharedPreferencesString("splat_size", "0.05")
        render!!.setSize("splat", splatSize!!.toFloat())
        val vorticity = getSharedPreferencesString("vorticity", "0.00")
        render!!.setSize("vorticity", vorticity!!.toFloat())
    }

    private fun setUpEffectSettings() {
        // invert, transparent and shadow_mode get no first-run value, so their false fallbacks
        // apply until the user sets them.
        turnOnOff(
            "invert",
            getSharedPreferencesBoolean("invert", false)
        )
        turnOnOff(
            "transparent",
            getSharedPreferencesBoolean("transparent", false)
        )
        // The renderer's "shadow" flag is read from the "shadow_mode" key.
        turnOnOff(
            "shadow",
            getSharedPreferencesBoolean("shadow_mode", false)
        )
        // shading and shading_default fall back to true, matching their first-run values.
        turnOnOff(
            "shading",
            getSharedPreferencesBoolean("shading", true)
        )
        turnOnOff(
            "shading_default",
            getSharedPreferencesBoolean("shading_default", true)
        )
        turnOnOff(
            "spaces",
            getSharedPreferencesBoolean("spaces", false)
        )
        turnOnOff(
            "metalic",
            getSharedPreferencesBoolean("metalic", false)
        )
        turnOnOff(
            "embos",
            getSharedPreferencesBoolean("embos", false)
        )
        turnOnOff(
            "reflection",
            getSharedPreferencesBoolean("reflection", false)
        )
        turnOnOff(
            "subsurface",
            getSharedPreferencesBoolean("subsurface", false)
        )
        turnOnOff(
            "specular",
            getSharedPreferencesBoolean("specular", false)
        )
        // Sizes are sent only while their effect is on; switching an effect off sends no size.
        if (getSharedPreferencesBoolean("bloom", true)) {
            turnOnOff("bloom", true)
            render!!.setSize(
                "bloom_intensity",
                getSharedPreferencesFloat("bloom_intensity", 0.3f)
            )
            render!!.setSize(
                "bloom_threshold",
                getSharedPreferencesFloat("bloom_threshold", 1f)
            )
            render!!.setSize(
                "bloom_soft_knee",
                getSharedPreferencesFloat("bloom_soft_knee", 0.7f)
            )
        } else {
            turnOnOff("bloom", false)
        }
        // Like bloom, sunrays falls back to true, so it stays on unless the key is stored false.
        if (getSharedPreferencesBoolean("sunrays", true)) {
            turnOnOff("sunrays", true)
            render!!.setSize(
                "sunrays_weight",
                getSharedPreferencesFloat("sunrays_weight", 1f)
            )
        } else {
            turnOnOff("sunrays", false)
        }
        if (getSharedPreferencesBoolean("contrast", false)) {
            turnOnOff("contrast", true)
            // The renderer's "contrast" size comes from the "contrast_intensity" key, as
            // "saturate" below comes from "saturate_intensity".
            render!!.setSize(
                "contrast",
                getSharedPreferencesFloat("contrast_intensity", 1f)
            )
        } else {
            turnOnOff("contrast", false)
        }
        if (getSharedPreferencesBoolean("saturate", false)) {
            turnOnOff("saturate", true)
            render!!.setSize(
                "saturate",
                getSharedPreferencesFloat("saturate_intensity", 1f)
            )
        } else {
            turnOnOff("saturate", false)
        }
        turnOnOff(
            "low_luminance",
            getSharedPreferencesBoolean("low_luminance", false)
        )
        // Example: with dots on and the first-run size stored, enableDisable("dots", true) is
        // followed by setSize("dots_size", 17).
        if (getSharedPreferencesBoolean("dots", false)) {
            turnOnOff("dots", true)
            render!!.setSize(
                "dots_size",
                getSharedPreferencesFloat("dots_size", 17f)
            )
        } else {
            turnOnOff("dots", false)
        }

        if (getSharedPreferencesBoolean("particle", false)) {
            turnOnOff("particle", true)
            // First run stores 0, so turning particle on without changing its size sends a size of
            // 0.
            render!!.setSize(
                "particle_size",
                getSharedPreferencesFloat("particle_size", 0f)
            )
        } else {
            turnOnOff("particle", false)
        }
        // pixelate and posterize are sent as bare flags; no size is read for them.
        turnOnOff(
            "pixelate",
            getSharedPreferencesBoolean("pixelate", false)
        )
        turnOnOff(
            "posterize",
            getSharedPreferencesBoolean("posterize", false)
        )
        if (getSharedPreferencesBoolean("cartoon", false)) {
            turnOnOff("cartoon", true)
            // First run stores 20, so this fallback of 1 applies only when the key is absent.
            render!!.setSize(
                "cartoon_size",
                getSharedPreferencesFloat("cartoon_size", 1f)
            )
        } else {
            turnOnOff("cartoon", false)
        }
        turnOnOff(
            "chromatic",
            getSharedPreferencesBoolean("chromatic", false)
        )
        turnOnOff(
            "vignette",
            getSharedPreferencesBoolean("vignette", false)
        )
        turnOnOff(
            "black",
            getSharedPreferencesBoolean("black", false)
        )
        turnOnOff(
            "psych",
            getSharedPreferencesBoolean("psych", false)
        )
        // With gravity on and the first-run force stored, setSize("gravity_force", 0.3) follows
        // enableDisable("gravity", true).
        if (getSharedPreferencesBoolean("gravity", false)) {
            turnOnOff("gravity", true)
            render!!.setSize(
                "gravity_force",
                getSharedPreferencesFloat("gravity_force", 0.3f)
            )
        } else {
            turnOnOff("gravity", false)
        }
        turnOnOff(
            "kaleido",
            getSharedPreferencesBoolean("kaleido", false)
        )
        // An unrecognised or missing name becomes 0, the same value as NONE.
        val shadingMixMode =
            getSharedPreferencesString("shading_mix", "NONE")
        render!!.setQuality("shading_mix", getShadingMixValue(shadingMixMode))
        val backgroundChecked =
            getSharedPreferencesBoolean("background", false)
        val backgroundColor =
            getSharedPreferencesBoolean("background_color", false)
        val backgroundHd =
            getSharedPreferencesBoolean("background_hd", false)
        val backgroundReverse = getSharedPreferencesBoolean(
            "background_reverse",
            false
        )
        val multiplyChecked =
            getSharedPreferencesBoolean("background_multiply", false)
        val seamlessChecked =
            getSharedPreferencesBoolean("background_seamless", false)
        val halfChecked =
            getSharedPreferencesBoolean("background_half", false)
        val animationMode =
            getSharedPreferencesString("background_animation", "NONE")
        // With the background off, every background sub-flag is forced off and its sizes,
        // texture and animation are not sent. The values are read before the check either way.
        if (backgroundChecked) {
            turnOnOff("background", true)
            turnOnOff("background_color", backgroundColor)
            turnOnOff("background_hd", backgroundHd)
            turnOnOff("background_reverse", backgroundReverse)
            turnOnOff("background_multiply", multiplyChecked)
            turnOnOff("background_seamless", seamlessChecked)
            turnOnOff("background_half", halfChecked)
            // The fallbacks match the first-run values: alpha 1, tx 3, depth 0.1 and light 0.
            render!!.setSize(
                "background_alpha_size",
                getSharedPreferencesFloat("background_alpha_size", 1f)
            )
            render!!.setSize(
                "background_tx_size",
                getSharedPreferencesFloat("background_tx_size", 3f)
            )
            render!!.setSize(
                "background_depth_size",
                getSharedPreferencesFloat("background_depth_size", 0.1f)
            )
            render!!.setSize(
                "background_light_size",
                getSharedPreferencesFloat("background_light_size", 0f)
            )
            val textureNumber =
                getSharedPreferencesInt("background_texture", 0)
            // The stored texture index is sent unchanged.
            render!!.setQuality("texture_number", textureNumber)
            // The stored animation name is mapped to its number here. With background off no
            // animation value is sent at all.
            render!!.setQuality(
                "background_animation",
                getBackgroundAnimationValue(animationMode)
            )
        } else {
            // Only the flags sent to the renderer are forced off; the stored sub-flags stay
            // unchanged and apply again once background is switched back on.
            turnOnOff("background", false)
            turnOnOff("background_color", false)
            turnOnOff("background_hd", false)
            turnOnOff("background_reverse", false)
            turnOnOff("background_multiply", false)
            turnOnOff("background_seamless", false)
            turnOnOff("background_half", false)
        }
    }

    private fun setUpAutoplay() {
        val autoplayPathX =
            getSharedPreferencesString("autoplay_pathx", "")
        val autoplayPathY =
            getSharedPreferencesString("autoplay_pathy", "")
        val autoplayPathX2 =
            getSharedPreferencesString("autoplay_pathx2", "")
        val autoplayPathY2 =
            getSharedPreferencesString("autoplay_pathy2", "")
        val autoplayPathX3 =
            getSharedPreferencesString("autoplay_pathx3", "")
        val autoplayPathY3 =
            getSharedPreferencesString("autoplay_pathy3", "")
        val autoplayPathX4 =
            getSharedPreferencesString("autoplay_pathx4", "")
        val autoplayPathY4 =
            getSharedPreferencesString("autoplay_pathy4", "")
        val autoplayPathX5 =
            getSharedPreferencesString("autoplay_pathx5", "")
        val autoplayPathY5 =
            getSharedPreferencesString("autoplay_pathy5", "")
        // Every path slot is sent on each setUp; slots 2 to 5 get no first-run value, and a
        // missing key parses to an empty list.
        render!!.setAutoplayPath("path", "x", convertStringToArrayList(autoplayPathX))
        render!!.setAutoplayPath("path", "y", convertStringToArrayList(autoplayPathY))
        render!!.setAutoplayPath("path2", "x", convertStringToArrayList(autoplayPathX2))
        render!!.setAutoplayPath("path2", "y", convertStringToArrayList(autoplayPathY2))
        render!!.setAutoplayPath("path3", "x", convertStringToArrayList(autoplayPathX3))
        render!!.setAutoplayPath("path3", "y", convertStringToArrayList(autoplayPathY3))
        render!!.setAutoplayPath("path4", "x", convertStringToArrayList(autoplayPathX4))
        render!!.setAutoplayPath("path4", "y", convertStringToArrayList(autoplayPathY4))
        render!!.setAutoplayPath("path5", "x", convertStringToArrayList(autoplayPathX5))
        render!!.setAutoplayPath("path5", "y", convertStringToArrayList(autoplayPathY5))
        // The x and y strings are parsed a second time only to build these log lines.
        Timber.tag("NativeBuildLogWallpaper")
            .e(
                "VSEngine autoplay_pathx_converted: %s",
                convertStringToArrayList(autoplayPathX)
            )
        Timber.tag("NativeBuildLogWallpaper")
            .e(
                "VSEngine autoplay_pathy_converted: %s",
                convertStringToArrayList(autoplayPathY)
            )
        // Speed is set only when autoplay is on and the renderer is not already in
        // "startAutoplay"; with autoplay on and already started, nothing changes. With
        // autoplay off, it is stopped.
        if (getSharedPreferencesBoolean(
                "autoplay",
                false
            ) && render!!.getAutoplay() != "startAutoplay"
        ) {
            // The fallback "15" and the first-run "15.0" both parse to 15.
            val autoplaySpeed =
                getSharedPreferencesString("speed", "15")
            // A new main-thread Handler is made on each call. Its lambda reads render through
            // renderOf when it runs a second later, so it uses whatever renderer exists then.
            Handler(Looper.getMainLooper()).postDelayed({
                // Stored as text such as "15.0", parsed as a float and then truncated, so
                // "15.9" gives 15. Applied 1000 ms later on the main thread.
                render!!.setAutoplaySpeed(autoplaySpeed!!.toFloat().toInt())
            }, 1000)
            // Logs the speed text as stored, before the delayed parse runs.
            Timber.tag("NativeBuildLogWallpaper")
                .e(
                    "Autoplay Speed: %s",
                    autoplaySpeed
                )
        } else if (!getSharedPreferencesBoolean(
                "autoplay",
                false
            )
        ) {
            // Reached only when autoplay is off. It goes through autoPlay, which checks for a
            // renderer and logs the state.
            autoPlay("stopAutoplay")
        }
    }

    /**
     * The typed getters throw ClassCastException when a key holds another type, so provider rows
     * must carry the matching type.
     */
    fun getSharedPreferencesBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(
            key, defaultValue
        )
    }

    fun getSharedPreferencesInt(key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(
            key, defaultValue
        )
    }

    fun getSharedPreferencesFloat(key: String, defaultValue: Float): Float {
        return sharedPreferences.getFloat(
            key, defaultValue
        )
    }

    fun getSharedPreferencesString(key: String, defaultValue: String): String? {
        // The platform's getString returns String?, and every caller here passes a non-null
        // default and then applies !!.
        return sharedPreferences.getString(
            key, defaultValue
        )
    }

    /**
     * The nullable parameters are checked, so a null name or value is logged and dropped rather
     * than reaching enableDisable.
     */
    private fun turnOnOff(name: String?, value: Boolean?) {
        // With no renderer the call is logged and ignored.
        if (render == null) {
            Timber.e("Render object is null. Can't perform turn_on_off operation")
            return
        }

        if (name == null || value == null) {
            Timber.e("Invalid parameters. Can't perform turn_on_off operation")
            return
        }

        render!!.enableDisable(name, value)
    }

    /**
     * Passes the state text to the renderer's autoPlay unchanged; setUpAutoplay sends
     * "stopAutoplay" through here.
     */
    fun autoPlay(state: String?) {
        if (render == null) {
            Timber.e("Render object is null. Can't perform autoPlay operation")
            return
        }

        if (state == null) {
            Timber.e("Invalid parameters. Can't perform autoPlay operation")
            return
        }
        Timber.tag("NativeBuildLogWallpaper").e("Autoplay: %s", state)
        render!!.autoPlay(state)
    }
}
