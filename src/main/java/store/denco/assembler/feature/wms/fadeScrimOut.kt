/*
 * Animates the scrim value back to 0, with the same timing and easing as fadeScrimIn.
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Fades the scrim out during close. */
internal suspend fun fadeScrimOut(scrim: Animatable<Float, AnimationVector1D>) {
    // At 0 the scrim is fully hidden.
    scrim.animateTo(0f, tween(240, easing = tcpOut))
}
