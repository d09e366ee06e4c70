/*
 * A callback that receives a whole-number frames-per-second count.
 */
package com.alridex.slimefluids.nativeFluids.render

interface FrameRateListener {
    fun onFrameRateUpdate(fps: Int)
}
