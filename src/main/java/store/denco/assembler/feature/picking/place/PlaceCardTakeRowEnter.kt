/*
 * Launches scaleBounce and fadeIn as sibling coroutines in the receiver scope, so they run
 * concurrently and the call returns at once.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.playEnter(
    scale: Animatable<Float, AnimationVector1D>,
    alpha: Animatable<Float, AnimationVector1D>,
) {
    launch { scaleBounce(scale) }
    launch { fadeIn(alpha) }
}
