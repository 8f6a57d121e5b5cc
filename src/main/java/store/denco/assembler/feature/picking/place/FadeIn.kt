/*
 * Suspends while animating alpha to 1 with the PickMotion.std() spec; playEnter runs it alongside
 * scaleBounce.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import store.denco.assembler.feature.picking.PickMotion

internal suspend fun fadeIn(alpha: Animatable<Float, AnimationVector1D>) {
    alpha.animateTo(1f, PickMotion.std())
}
