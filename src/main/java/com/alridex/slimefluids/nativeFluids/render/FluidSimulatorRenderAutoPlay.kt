package com.alridex.slimefluids.nativeFluids.render

/**
 * Plays back the recorded path at the given index
 */
internal suspend fun FluidSimulatorRender.autoPlayStep(i: Int, paths: List<Pair<ArrayList<Float>, ArrayList<Float>>>) {
    val p = paths[i]
    val x = p.first
    val y = p.second

    // Each path gets its own pointer id, offset from firstPointer by the path's index.
    setAutoplay(
        firstPointer + i,
        x, y, speed
    )
}
