package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** 라벨 애니메이션 값을 200ms 동안 1로 올린다. */
private suspend fun animateFlyingLabel(animatable: Animatable<Float, AnimationVector1D>) {
    // Starts from the current value and uses tween's default easing, not TcpOut.
    animatable.animateTo(1f, tween(200))
}
