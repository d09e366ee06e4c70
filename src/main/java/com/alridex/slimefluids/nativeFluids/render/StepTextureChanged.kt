/*
 * Gives step the TEXTURE_CHANGED property, which step reads, clears and acts on by reloading the
 * background.
 */
package com.alridex.slimefluids.nativeFluids.render

import kotlin.reflect.KMutableProperty0

internal fun FluidSimulatorRender.Config.stepTextureChanged(): KMutableProperty0<Boolean> = ::TEXTURE_CHANGED
