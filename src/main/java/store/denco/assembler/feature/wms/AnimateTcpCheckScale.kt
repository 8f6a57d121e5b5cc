/*
 * Springs a scale animation up to 1 using the shared tcpSpring (damping 0.75, stiffness 1500).
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun animateTcpCheckScale(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(1f, tcpSpring())
}
