/*
 * Checks that PreferencesProvider exposes the app's default shared preferences for reading through
 * a single content URI. Each row holds a key, a value and a type name, read here by column index
 * into a map keyed by preference name. A projection lists the keys wanted rather than columns, and
 * writes or other paths are refused.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://${PreferencesProvider.AUTHORITY}/preferences")

    /**
     * Keys each row by column 0 and pairs column 1, the value, with column 2, the type. If a key
     * appeared twice, the map would keep the later row.
     */
    private fun rows(projection: Array<String>?): Map<String, Pair<String, String>> {
        val rows = HashMap<String, Pair<String, String>>()
        context.contentResolver.query(uri, projection, null, null, null)!!.use {
            while (it.moveToNext()) rows[it.getString(0)] = it.getString(1) to it.getString(2)
        }
        return rows
    }

    @Test
    fun rowsCarryValueAndTypeAndFollowTheProjection() {
        context.getSharedPreferences("com.alridex.slimefluids_preferences", Context.MODE_PRIVATE).edit()
            .putString("mirror", "VERTICAL").putInt("sim_res", 256).putFloat("splat_force", 4000f)
            .putBoolean("touch", false).putLong("stamp", 7L).putStringSet("set", setOf("a"))
            .commit()

        // Every SharedPreferences type comes back as text. A float keeps its decimal point
        // (4000.0), and a string set prints as a list, [a].
        assertEquals(
            mapOf(
                "mirror" to ("VERTICAL" to "String"), "sim_res" to ("256" to "Int"),
                "splat_force" to ("4000.0" to "Float"), "touch" to ("false" to "Boolean"),
                "stamp" to ("7" to "Long"), "set" to ("[a]" to "StringSet")
            ),
            rows(null)
        )
        // Projection entries are keys; an unknown key is skipped.
        assertEquals(mapOf("touch" to ("false" to "Boolean")), rows(arrayOf("touch", "missing")))
    }

    @Test
    fun unknownUriAndWritesAreRefused() {
        val other = Uri.parse("content://${PreferencesProvider.AUTHORITY}/other")
        // Any path other than /preferences throws on query. Insert, update and delete throw even
        // for the known path.
        assertThrows(IllegalArgumentException::class.java) {
            context.contentResolver.query(other, null, null, null, null)
        }
        assertThrows(UnsupportedOperationException::class.java) {
            context.contentResolver.insert(uri, ContentValues())
        }
        assertThrows(UnsupportedOperationException::class.java) {
            context.contentResolver.update(uri, ContentValues(), null, null)
        }
        assertThrows(UnsupportedOperationException::class.java) {
            context.contentResolver.delete(uri, null, null)
        }
    }
}
