/*
 * Exercises DBManager writes against DBGetter reads of the same preset table: inserts get ids 1
 * and 2 and list newest first, update returns the number of rows it changed, and remove deletes by
 * id.
 */
package com.alridex.slimefluids.utils

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Renders each row as id:name:stars, so one list equality checks order and three fields at
     * once.
     */
    private fun names() = DBGetter(context).all.map { "${it.id}:${it.name}:${it.stars}" }

    @Test
    fun insertListNewestFirstUpdateAndRemove() {
        val db = DBManager(context).open()
        db.insert("first", "{}", "/covers/1.png", "0")
        db.insert("second", "{\"a\":1}", "/covers/2.png", "3")
        assertEquals(listOf("2:second:3", "1:first:0"), names())
        val row = DBGetter(context).all.first()
        assertEquals("{\"a\":1}" to "/covers/2.png", row.preset_value to row.cover_path)

        assertEquals(1, db.update(1, "renamed", "{}", "/covers/1.png", "5"))
        // Id 9 does not exist, so no row changes and update returns 0.
        assertEquals(0, db.update(9, "none", "{}", "", "0"))
        db.remove(2)
        assertEquals(listOf("1:renamed:5"), names())
        db.close()
    }
}
