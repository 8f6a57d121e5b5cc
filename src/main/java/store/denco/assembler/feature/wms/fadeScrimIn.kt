/*
 * Animates the scrim value from wherever it stands up to 0.4.
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Fades the scrim in after open. */
internal suspend fun fadeScrimIn(scrim: Animatable<Float, AnimationVector1D>) {
    // Suspends until the 240 ms tween ends, using tcpOut as its easing curve.
    scrim.animateTo(0.4f, tween(240, easing = tcpOut))
}
