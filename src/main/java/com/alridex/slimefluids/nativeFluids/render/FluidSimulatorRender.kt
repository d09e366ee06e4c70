package com.alridex.slimefluids.nativeFluids.render

/**
 * Collects shader ids compiled at runtime, such as those made by GLProgram.setKeywords.
 */
internal val shaderIds: MutableList<Int> = mutableListOf()

const val X = 0
const val Y = 0

var countTextures = 0
