package store.denco.assembler.ui.canon

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

private const val FADE_MS = 300

/**
 * The **scan-edge frame**: a full-surface border that fades out linearly
 * over 300 ms, with a per-kind color and line pattern:
 *
 *  - [ScanEdgeKind.Solid] → solid border in the success ink
 *  - [ScanEdgeKind.Dashed] → dashed border in the attention ink
 *  - [ScanEdgeKind.Double] → double border in the error ink
 *
 * A change of [kind] starts a fresh fade; a null [kind] starts none.
 */
@Composable
fun ScanEdgeFrame(kind: ScanEdgeKind?, modifier: Modifier = Modifier) {
    val alpha = remember { Animatable(0f) }
    val shownKind = remember { mutableStateOf<ScanEdgeKind?>(null) }

    // Keyed on kind, so a new kind cancels the running fade and restarts it; passing the same kind
    // again restarts nothing.
    LaunchedEffect(kind) {
        if (kind == null) {
            // Let a fade that was interrupted by the null run out at the same linear rate.
            alpha.animateTo(0f, tween(durationMillis = (FADE_MS * alpha.value).toInt(), easing = LinearEasing))
            return@LaunchedEffect
        }
        // Set before the snap so the full-alpha frame already uses the new kind's look.
        shownKind.value = kind
        alpha.snapTo(1f)
        alpha.animateTo(0f, tween(durationMillis = FADE_MS, easing = LinearEasing))
    }

    // Alpha starts at 0, so nothing is drawn before the first non-null kind, and the frame leaves
    // composition once a fade ends.
    if (alpha.value <= 0f) return
    val frameAlpha = alpha.value
    Canvas(modifier.fillMaxSize()) {
        val stroke = Dimens.canonFrameStroke.toPx()
        val color = when (shownKind.value ?: return@Canvas) {
            ScanEdgeKind.Solid -> WarehouseTokens.stockSuccessInk.copy(alpha = frameAlpha)
            ScanEdgeKind.Dashed -> WarehouseTokens.stockAttentionInk.copy(alpha = frameAlpha)
            ScanEdgeKind.Double -> WarehouseTokens.stockErrorInk.copy(alpha = frameAlpha)
        }
        when (shownKind.value) {
            ScanEdgeKind.Solid -> drawRect(
                color = color,
                style = Stroke(width = stroke),
            )
            ScanEdgeKind.Dashed -> drawRect(
                color = color,
                style = Stroke(
                    width = stroke,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(20f, 12f)),
                ),
            )
            ScanEdgeKind.Double -> {
                drawRect(color = color, style = Stroke(width = stroke))
                // Inner, thinner border inset from the outer one.
                val inset = stroke * 2.5f
                drawRect(
                    color = color,
                    topLeft = Offset(inset, inset),
                    size = Size(size.width - inset * 2, size.height - inset * 2),
                    style = Stroke(width = stroke * 0.5f),
                )
            }
            // Unreachable after the null return above, but needed because the nullable value is
            // read again.
            null -> Unit
        }
    }
}
