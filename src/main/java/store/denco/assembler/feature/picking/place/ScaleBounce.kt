/*
 * Suspends while animating scale to 1 with PickMotion.springBounce(); playEnter runs it alongside
 * fadeIn.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import store.denco.assembler.feature.picking.PickMotion

internal suspend fun scaleBounce(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(1f, PickMotion.springBounce())
}
