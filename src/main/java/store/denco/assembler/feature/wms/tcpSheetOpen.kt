/*
 * Fires a Click haptic first. When motion is on, it then fades the scrim in on scope while
 * suspending until the offset springs to 0.
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Opens the sheet: Click haptic, reveal, scrim. */
internal suspend fun tcpSheetOpen(
    scope: CoroutineScope,
    haptic: (TcpHaptic) -> Unit,
    motion: Boolean,
    offset: Animatable<Float, AnimationVector1D>,
    scrim: Animatable<Float, AnimationVector1D>,
) {
    haptic(TcpHaptic.Click)
    // Without motion, the offset and the scrim keep their current values.
    if (!motion) return
    scope.launch { fadeScrimIn(scrim) }
    offset.animateTo(0f, tcpSheetSpring())
}
