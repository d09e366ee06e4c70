/*
 * Implemented by FluidSimulatorRender, which turns touches into pointers and splats.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.view.MotionEvent

interface DealTouchEvent {
    fun onTouchEvent(e: MotionEvent)
}
