package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Settles the sheet once a drag ends: closes past the distance or velocity threshold, else returns to rest. */
internal suspend fun tcpSheetRelease(
    haptic: (TcpHaptic) -> Unit,
    offset: Animatable<Float, AnimationVector1D>,
    thresholdPx: Float,
    flingPx: Float,
    velocity: Float,
    close: () -> Unit,
    motion: Boolean,
) {
    haptic(TcpHaptic.Release)
    when {
        // Either distance or speed alone is enough to close; otherwise the sheet returns to offset
        // 0.
        offset.value > thresholdPx || velocity > flingPx -> close()
        motion -> offset.animateTo(0f, tcpSheetSpring())
        else -> offset.snapTo(0f)
    }
}
