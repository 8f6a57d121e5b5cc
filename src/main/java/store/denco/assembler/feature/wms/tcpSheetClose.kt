package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Slides the sheet off-screen while fading its scrim, then calls onClosed.
 */
internal suspend fun tcpSheetClose(
    scope: CoroutineScope,
    motion: Boolean,
    offset: Animatable<Float, AnimationVector1D>,
    full: Float,
    onClosed: () -> Unit,
    scrim: Animatable<Float, AnimationVector1D>,
) {
    // Without motion the sheet closes at once.
    if (motion) {
        // Launched so the fade runs in parallel with the slide below.
        scope.launch { fadeScrimOut(scrim) }
        offset.animateTo(full, tween(240, easing = tcpOut))
    }
    // Runs only after the slide finishes; with motion off, offset and scrim keep their current
    // values.
    onClosed()
}
