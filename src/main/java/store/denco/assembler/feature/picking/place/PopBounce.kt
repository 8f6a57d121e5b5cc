/*
 * Suspends while animating pop to 1 with PickMotion.springBounce(), returning once the target is
 * reached.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import store.denco.assembler.feature.picking.PickMotion

internal suspend fun popBounce(pop: Animatable<Float, AnimationVector1D>) {
    pop.animateTo(1f, PickMotion.springBounce())
}
