/*
 * Draws a modal bottom sheet: a dimming scrim plus a bottom-aligned panel with a grab handle,
 * wrapping the caller's content. One Animatable running from 0 (hidden) to 1 (shown) drives both
 * the scrim's alpha and the panel's vertical offset. The entrance runs once on mount. A guarded
 * close lambda plays the reverse and only then calls the caller's dismiss callback. Scrim taps and
 * the Dialog's dismiss request both route through that lambda.
 */
package store.denco.assembler.ui.component.rz

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzMotion
import store.denco.assembler.ui.theme.rzPalette

/**
 * 모션 버전 바텀시트 셸.
 *
 * 시트의 공통 골격 — 스크림 페이드, 하단 슬라이드-업 컨테이너, grab 핸들 — 을
 * 한 곳에서 책임진다. 각 시트는 자신의 콘텐츠만 [content]로 넘겨준다.
 *
 * - 마운트되면 스프링으로 등장한다.
 * - 닫을 때는 패널 퇴장 애니메이션 완료 후 [onDismiss]를 호출한다.
 * - reduce-motion([rememberMotionEnabled])이면 등장/퇴장 모두 애니메이션 없이 스냅.
 * - [LocalRzInlineSheets]가 켜져 있으면 [Dialog] 없이 그 자리에 그린다.
 *
 * @param onDismiss 닫기 요청(스크림 탭/back) 후 퇴장 애니메이션이 끝나면 호출.
 * @param maxW 콘텐츠 가로 상한.
 * @param maxH 콘텐츠 세로 상한.
 */
@Composable
fun RzMotionSheet(
    onDismiss: () -> Unit,
    maxW: Dp,
    maxH: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val palette = rzPalette()
    val motionEnabled = rememberMotionEnabled()
    val scope = rememberCoroutineScope()
    // Shared progress value: 0 means fully hidden, 1 means fully shown; remembered so
    // recomposition does not restart it.
    val anim = remember { Animatable(0f) }
    // Set once and never cleared, so a second scrim tap or back press during the exit cannot
    // launch another animation or call onDismiss twice.
    var closing by remember { mutableStateOf(false) }

    // 등장 — 마운트 시 한 번.
    LaunchedEffect(Unit) {
        if (motionEnabled) {
            // A damping ratio below 1 lets the value overshoot 1 slightly; that is why the scrim
            // alpha is clamped, and the panel briefly rises a little above its resting spot.
            anim.animateTo(1f, spring(dampingRatio = 0.9f, stiffness = 400f))
        } else {
            anim.snapTo(1f)
        }
    }

    val close: () -> Unit = {
        if (!closing) {
            closing = true
            // Runs in the composition-bound scope; if the sheet leaves composition mid-exit, the
            // coroutine is cancelled and onDismiss is not reached.
            scope.launch {
                if (motionEnabled) {
                    anim.animateTo(0f, tween(durationMillis = 240, easing = RzMotion.sheetOut))
                } else {
                    anim.snapTo(0f)
                }
                // Called only after the panel is at 0, so the caller can remove the sheet without
                // cutting the exit short.
                onDismiss()
            }
        }
    }

    val shape = RoundedCornerShape(topStart = Rz.sheetRadius, topEnd = Rz.sheetRadius)
    // In dark palettes the scrim is black at 62% opacity; otherwise it is the text colour at 50%.
    val scrimColor = if (palette.dark) Color.Black.copy(alpha = 0.62f) else palette.text.copy(alpha = 0.5f)
    // Shared by the scrim and panel clickables; with indication null, neither shows a ripple.
    val interactionSource = remember { MutableInteractionSource() }

    val body: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // 스크림 — 탭하면 닫힌다.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = anim.value.coerceIn(0f, 1f) }
                    .background(scrimColor)
                    .clickable(interactionSource = interactionSource, indication = null, onClick = close),
            )

            // 패널 — 하단에서 슬라이드-업.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .graphicsLayer { translationY = (1f - anim.value) * size.height }
                    // 패널 아래로 sheetExtend만큼 배경을 연장한다.
                    .drawBehind {
                        // The rectangle starts at the panel's bottom edge and moves with the
                        // panel's translation, so it fills the strip left below when the panel
                        // overshoots upward.
                        drawRect(
                            color = palette.raised,
                            topLeft = Offset(0f, size.height),
                            size = Size(size.width, Rz.sheetExtend.toPx()),
                        )
                    }
                    .clip(shape)
                    .background(palette.raised)
                    // 패널 위 탭이 스크림의 dismiss clickable로 새지 않도록 흡수.
                    .clickable(interactionSource = interactionSource, indication = null, onClick = {}),
            ) {
                // grab 핸들.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = Rz.spaceXs, bottom = Rz.spaceXs)
                        .widthIn(min = Rz.grabW)
                        .heightIn(min = Rz.grabH)
                        .clip(RoundedCornerShape(Rz.radiusFull))
                        .background(palette.line2),
                )

                // widthIn(max) comes before fillMaxWidth, so the column fills the width only up to
                // maxW. For example, on a 900dp-wide panel with maxW 600dp, it is 600dp wide and
                // centred.
                Column(
                    modifier = Modifier
                        .widthIn(max = maxW)
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally)
                        .heightIn(max = maxH)
                        // 좌우+하단 여백.
                        .padding(horizontal = Rz.spaceMd)
                        .padding(bottom = Rz.spaceMd)
                        .navigationBarsPadding()
                        .imePadding(), // 키보드가 올라오면 그만큼 여백.
                    verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                ) {
                    // Content gets ColumnScope, and its children are spaced by spaceXs.
                    content()
                }
            }
        }
    }

    // In inline mode there is no Dialog, so only the scrim tap triggers close; nothing here
    // handles back presses.
    if (LocalRzInlineSheets.current) {
        // 인라인 모드 — Dialog 없이 현재 위치에 그린다.
        body()
    } else {
        // Turning off the platform default width lets the body span the full screen. With
        // decorFitsSystemWindows false, the navigation-bar and IME paddings inside the body supply
        // the insets.
        Dialog(
            onDismissRequest = close,
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
            content = body,
        )
    }
}
