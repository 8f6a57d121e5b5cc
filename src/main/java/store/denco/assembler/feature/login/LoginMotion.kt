/*
 * Provides login-screen motion and text helpers: a shared easing curve, a press-scale modifier
 * that reacts to an InteractionSource, a body style with a 1.25x line height, and a shake offset
 * animated by a LaunchedEffect keyed on a trigger value.
 */
package store.denco.assembler.feature.login

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.LoginDimens
import kotlin.math.sin

/**
 * Both inner control points have y of 1, so progress rises quickly and settles into the end
 * without overshooting.
 */
val LoginEase = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)

/** 누르는 동안 살짝 눌리는 press-scale. */
@Composable
fun Modifier.pressScale(source: InteractionSource): Modifier {
  val pressed by source.collectIsPressedAsState()
  // While pressed, an 80 ms tween shrinks the element by 3 percent, and it restores the element on
  // release.
  val scale by animateFloatAsState(
    targetValue = if (pressed) 0.97f else 1f,
    animationSpec = tween(80),
    label = "press",
  )
  // graphicsLayer scales only at draw time, so layout size and neighbours stay unchanged.
  return graphicsLayer { scaleX = scale; scaleY = scale }
}

/** 로그인 서피스 타이포(넉넉한 lineHeight). 테마 폰트 패밀리 상속. */
@Composable
fun loginStyle(size: TextUnit, weight: FontWeight): TextStyle =
  MaterialTheme.typography.bodyLarge.copy(
    fontSize = size,
    fontWeight = weight,
    lineHeight = size * 1.25f,
  )

/**
 * 오류 시 입력 필드 shake. [trigger] 변경 시 3-swing(~240ms) 보간 오프셋을 방출하고,
 * 끝나면 0 으로 리셋. [active] 가 아니거나 모션이 꺼져 있으면 항상 0.
 * 첫 compose 에서는 애니메이션을 건너뜀.
 */
@Composable
fun rememberShakeDp(trigger: Any?, active: Boolean): Float {
  val motion = rememberMotionEnabled()
  val offset = remember { mutableFloatStateOf(0f) }
  // The effect also launches on first composition, and this flag lets that launch skip the shake.
  val first = remember { mutableStateOf(true) }
  LaunchedEffect(trigger) {
    if (!first.value && active && motion) {
      // sin(v·3·2π) over v from 0 to 1 gives three full swings; for example, v = 1/12 gives
      // sin(π/2) = 1, the full LoginDimens.shake amplitude.
      animate(0f, 1f, animationSpec = tween(240)) { v, _ ->
        offset.floatValue = sin(v * SHAKE_SWINGS * 2f * Math.PI.toFloat()) * LoginDimens.shake.value
      }
    }
    first.value = false
    // At v = 1 the float sine may not be exactly zero, so this puts the field back at rest.
    offset.floatValue = 0f
  }
  return offset.floatValue
}

private const val SHAKE_SWINGS = 3
