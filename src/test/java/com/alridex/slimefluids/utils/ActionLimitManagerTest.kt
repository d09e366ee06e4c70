/*
 * Checks the daily limit that ActionLimitManager keeps: of four calls in one day, only the first
 * two pass.
 */
package com.alridex.slimefluids.utils

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionLimitManagerTest {
    @Test
    fun twoActionsPassADayAndANewDayResets() {
        val context: Context = RuntimeEnvironment.getApplication()
        val limit = ActionLimitManager.getInstance(context)
        assertEquals(listOf(true, true, false, false), List(4) { limit.canPerformAction() })

        // Backdating the date the manager stores makes the next call see a new day, which resets
        // the count to two more allowed calls.
        context.getSharedPreferences("com.alridex.slimefluids", Context.MODE_PRIVATE).edit()
            .putString("lastActionDate", "2000-01-01").commit()
        assertEquals(listOf(true, true, false), List(3) { limit.canPerformAction() })
    }
}
