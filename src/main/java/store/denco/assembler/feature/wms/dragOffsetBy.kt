/*
 * Applies one drag step to an offset instantly, without animating.
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlin.ranges.coerceAtLeast

internal suspend fun dragOffsetBy(offset: Animatable<Float, AnimationVector1D>, d: Float) {
    // The result is clamped at zero: a value of 10 with d of -25 snaps to 0.
    offset.snapTo((offset.value + d).coerceAtLeast(0f))
}
