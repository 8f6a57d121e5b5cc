package store.denco.assembler.feature.wms

import android.provider.Settings
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

// =====================================================================================================================
//  TCP 모션 시스템
// =====================================================================================================================
/** ease-out 기본 곡선. */
val TcpOut = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)
@get:JvmName("tcpOutLower") val tcpOut get() = TcpOut
/** 눌림 피드백용 곡선. */
val TcpEase = CubicBezierEasing(0.23f, 1f, 0.32f, 1f)

/**
 * 스프링 — 0.75 · 1500 (댐핑/강성).
 */
fun <T> tcpSpring(): SpringSpec<T> =
    spring(dampingRatio = 0.75f, stiffness = 1500f)

/**
 * 시트용 스프링 — 0.8 · 400 (댐핑/강성).
 * 일반 [tcpSpring]보다 강성이 낮아 더 느슨하게 움직인다.
 */
fun <T> tcpSheetSpring(): SpringSpec<T> =
    spring(dampingRatio = 0.8f, stiffness = 400f)

/** 시스템 애니메이션 배율이 둘 다 0이 아니면 true — 모션 사용 여부. */
@Composable
fun rememberTcpMotion(): Boolean {
    val resolver = LocalContext.current.contentResolver
    // Read once per resolver, so a change to the system setting while this stays composed is not
    // picked up.
    return remember(resolver) {
        // A missing setting defaults to 1, so motion stays on; either scale at 0 turns it off.
        Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f &&
        Settings.Global.getFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1f) != 0f
    }
}

/** 현재 View에서 햅틱 피드백을 실행하는 콜백. */
@Composable
fun rememberTcpHaptics(): (TcpHaptic) -> Unit {
    val view = LocalView.current
    // Keyed on the view so callers get the same callback across recompositions.
    return remember<(TcpHaptic) -> Unit>(view) {
        { h -> view.performHapticFeedback(h.constant()) }
    }
}

private const val PRESS_MS = 100
private const val PRESS_SCALE = 0.97f
private const val RELEASE_MS = 160

/** 눌림 피드백 — 0.97 스케일, 100ms in / 160ms out. 모션이 꺼져 있으면 modifier를 그대로 돌려준다. */
@Composable
fun Modifier.tcpPress(source: MutableInteractionSource, motion: Boolean): Modifier {
    // With motion off, no pressed state is collected and no layer is added.
    if (!motion) return this
    val pressed by source.collectIsPressedAsState()
    // The duration follows the current direction: 100ms shrinking to 0.97, 160ms returning to 1.
    val scale by animateFloatAsState(
        targetValue = if (pressed) PRESS_SCALE else 1f,
        animationSpec = tween(if (pressed) PRESS_MS else RELEASE_MS, easing = TcpEase),
        label = "press",
    )
    // Scaling only the layer keeps the layout size, so neighbours never shift.
    return graphicsLayer { scaleX = scale; scaleY = scale }
}
