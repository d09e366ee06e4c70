/*
 * Lets other components read the app's shared preferences, but not change them, through a content
 * URI. onCreate opens the preferences file. Each query call then reads it and turns each stored
 * entry into a row with the key, the value as text and a type name. A projection, when given, is
 * taken as the list of keys to return, not as columns. Insert, delete and update all throw.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class PreferencesProvider : ContentProvider() {

    private lateinit var preferences: SharedPreferences

    companion object {
        const val AUTHORITY = "com.alridex.slimefluids.preferencesprovider"
        private const val MATCH_CODE_PREFERENCES = 1
        private val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "preferences", MATCH_CODE_PREFERENCES)
        }
    }

    override fun onCreate(): Boolean {
        val prefs = context?.getSharedPreferences("com.alridex.slimefluids_preferences", Context.MODE_PRIVATE)
        // With no context, onCreate reports failure and preferences stays unset, so a later query
        // would throw when it reads it.
        if (prefs != null) preferences = prefs else return false

        return true
    }

    /**
     * The cursor is returned open, and closing it is left to the caller.
     */
    @SuppressLint("Recycle")
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        // Only the preferences path under AUTHORITY matches, and every other URI throws
        // IllegalArgumentException.
        when (URI_MATCHER.match(uri)) {
            MATCH_CODE_PREFERENCES -> {
                // Create a cursor to query the SharedPreferences
                val cursor = MatrixCursor(arrayOf("key", "value", "type"))

                // Get all keys and values from SharedPreferences
                val allPreferences = preferences.all

                // Filter the keys based on the provided projection
                val keys = projection ?: allPreferences.keys.toTypedArray()

                // Add the filtered key-value pairs to the cursor
                for (key in keys) {
                    // Requested keys that are not stored are skipped, so a projection of two keys
                    // with one missing gives one row.
                    if (allPreferences.containsKey(key)) {
                        // A null value, or any type outside the when, skips the row through
                        // continue. A string set is stored in its toString form, such as [a, b].
                        val value = allPreferences[key]

                        // Determine the data type of the preference value
                        val type = when (value) {
                            is String -> "String"
                            is Int -> "Int"
                            is Float -> "Float"
                            is Boolean -> "Boolean"
                            is Long -> "Long"
                            is Set<*> -> "StringSet"
                            else -> continue // Skip unsupported types
                        }

                        // Add the preference to the cursor
                        cursor.addRow(arrayOf(key, value.toString(), type))
                    }
                }

                return cursor
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun getType(uri: Uri): String {
        return when (URI_MATCHER.match(uri)) {
            // There is one MIME type, for a set of rows, and unknown URIs throw as they do in
            // query.
            MATCH_CODE_PREFERENCES -> "vnd.android.cursor.dir/vnd.${AUTHORITY}.preferences"
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Insert operation is not supported.")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException("Delete operation is not supported.")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw UnsupportedOperationException("Update operation is not supported.")
    }

}
