package store.denco.assembler.feature.wms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

// 드래그로 시트를 닫는 거리 임계값
private val DRAG_CLOSE = PrimitiveTokens.spacing20

// 플링으로 시트를 닫는 속도 임계값
private val FLING_CLOSE = Tcp.flingClose

@GuideEntry(
    id = "bs.sheet.generate",
    kind = "bottom-sheet-generate",
    screen = "wms/OutboundSelectScreen",
    desc = "공개구/단위 Tcp 시트",
)
@Composable
private fun TcpSheet(
    label: String,
    expanded: Boolean,
    onStateChange: (Boolean) -> Unit,
    onClosed: () -> Unit,
    heightFraction: Float = Tcp.sheetMaxHeightRatio,
    content: @Composable ColumnScope.(onClose: () -> Unit) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .semantics { contentDescription = label },
    ) {
        val maxHeightPx = with(density) { maxHeight.toPx() }
        // An expanded sheet starts one full container height below its resting place (hidden), and
        // a collapsed one starts at rest with the scrim already at 0.4.
        val sheetOffset = remember { Animatable(if (expanded) maxHeightPx else 0f) }
        val scrimAlpha = remember { Animatable(if (expanded) 0f else 0.4f) }

        // The Unit key runs this only on first composition, so later changes to expanded do not
        // replay the entry animation.
        LaunchedEffect(Unit) {
            if (expanded) {
                sheetOffset.animateTo(0f, tween(Tcp.duration240, easing = Tcp.decelerate))
                scrimAlpha.animateTo(Tcp.scrimAlpha, tween(Tcp.duration240, easing = Tcp.easeOut))
            } else {
                // A sheet that starts collapsed reports false at once and does not animate in.
                onStateChange(false)
            }
        }

        // The scrim fades before the sheet slides down, since both run in one coroutine; onClosed
        // fires only after both finish.
        val close: () -> Unit = {
            scope.launch {
                scrimAlpha.animateTo(0f, tween(Tcp.duration240, easing = Tcp.easeOut))
                if (expanded) sheetOffset.animateTo(maxHeightPx, tween(Tcp.duration240, easing = Tcp.easeOut))
                onClosed()
            }
        }

        val scrimInteraction = remember { MutableInteractionSource() }
        // Alpha is scaled so that 0.4 draws the scrim layer fully opaque; for example, a value of
        // 0.2 gives a layer alpha of 0.5.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = scrimAlpha.value / 0.4f }
                .background(Tcp.scrim)
                .clickable(interactionSource = scrimInteraction, indication = null, onClick = close),
        )

        // 시트 드래그 핸들
        val dragState = rememberDraggableState { dy -> scope.launch { sheetOffset.snapTo((sheetOffset.value + dy).coerceAtLeast(0f)) } }
        // Thresholds are converted to pixels at the current density so they can be compared with
        // drag offsets and velocities.
        val dragCloseThreshold = with(density) { DRAG_CLOSE.toPx() }
        val flingCloseVelocity = with(density) { FLING_CLOSE.toPx() }

        val sheetInteraction = remember { MutableInteractionSource() }
        // The empty click handler keeps taps on the sheet from closing it through the scrim.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = maxHeight * heightFraction)
                .offset { IntOffset(0, sheetOffset.value.roundToInt()) }
                .shadow(PrimitiveTokens.spacing4, Tcp.rSheet)
                .background(Tcp.canvas, Tcp.rSheet)
                .clickable(interactionSource = sheetInteraction, indication = null, onClick = {}),
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(PrimitiveTokens.spacing5)
                    .draggable(
                        state = dragState,
                        orientation = Orientation.Vertical,
                        onDragStopped = { vy ->
                            when {
                                // Positive velocity means a downward fling; either a fast fling or
                                // a drag past the distance threshold closes the sheet.
                                vy > flingCloseVelocity || sheetOffset.value > dragCloseThreshold -> close()
                                // Shorter drags spring back to the resting offset.
                                expanded -> sheetOffset.animateTo(0f, tween(Tcp.duration240, easing = Tcp.decelerate))
                                else -> onStateChange(false)
                            }
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    Modifier
                        .size(PrimitiveTokens.spacing8, PrimitiveTokens.spacing1)
                        .background(Tcp.hair, RoundedCornerShape(PrimitiveTokens.spacing05)),
                )
            }
            // Content gets the same close action, so it dismisses with the full exit animation.
            content(close)
        }
    }
}
