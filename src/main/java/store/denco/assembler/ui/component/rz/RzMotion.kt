/*
 * Provides three Compose modifier effects (a press shrink, a staggered fade-and-rise on entry, and
 * a springy scale-in), all drawn through graphicsLayer so layout is untouched. Each reads
 * rememberMotionEnabled(). When it is false, the press effect snaps, appear returns the modifier
 * unchanged, and pop starts at full scale. pressScale must get the same MutableInteractionSource
 * that the clickable uses.
 */
package store.denco.assembler.ui.component.rz

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.delay
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzMotion

/*
 * 三个微动效。经 rememberMotionEnabled() 统一停用（停用时静止到位）。
 */

/**
 * 按下缩放（scale .97）。用法两步：
 *   val source = rememberPressSource()
 *   Modifier.clickable(interactionSource = source, indication = null) { .. }.pressScale(source)
 */
@Composable
fun rememberPressSource(): MutableInteractionSource = remember { MutableInteractionSource() }

@Composable
fun Modifier.pressScale(source: MutableInteractionSource): Modifier {
    val pressed by source.collectIsPressedAsState()
    val motionEnabled = rememberMotionEnabled()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.97f else 1f,
        animationSpec = when {
            // The spec follows pressed, so shrinking uses the 80ms tween and releasing uses the
            // spring; snap jumps straight to the target.
            !motionEnabled -> snap()
            // 按下近乎瞬时；松手带轻微回弹
            pressed -> tween(80, easing = FastOutSlowInEasing)
            else -> spring(dampingRatio = 0.55f, stiffness = 1500f)
        },
        label = "rzPress",
    )
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

/**
 * 进入淡入上移：下标 index 延迟 index*32ms。
 * 用 graphicsLayer，不动布局。
 *
 * 只有下标 0-5 做动画，其余直接到位。
 *
 * 淡入动画只跑一次；done 进 rememberSaveable：状态恢复后直接放行，
 * 不会停在不可见的初值。
 */
@Composable
fun Modifier.rzAppear(index: Int): Modifier {
    // Indices 6 and above skip the saved state and the effect entirely.
    if (!rememberMotionEnabled() || index >= 6) return this
    var done by rememberSaveable { mutableStateOf(false) }
    // If done is restored as true, starting at 1 keeps the item visible without replaying the
    // animation.
    val a = remember { Animatable(if (done) 1f else 0f) }
    LaunchedEffect(Unit) {
        if (done) return@LaunchedEffect
        // For example, index 3 waits 96ms before its 260ms animation begins.
        delay(index * 32L)
        a.animateTo(1f, tween(260, easing = RzMotion.appear))
        done = true
    }
    val offsetPx = with(LocalDensity.current) { Rz.appearOffset.toPx() }
    return graphicsLayer {
        alpha = a.value
        // The offset shrinks from offsetPx at value 0 to nothing at value 1, so the item rises
        // into place.
        translationY = (1f - a.value) * offsetPx
    }
}

/**
 * 出现弹出：缩放 0→1 过冲回弹。
 */
@Composable
fun Modifier.rzPop(): Modifier {
    val motionEnabled = rememberMotionEnabled()
    // motionEnabled is read only when the Animatable is first created, and the Unit-keyed effect
    // runs once.
    val a = remember { Animatable(if (motionEnabled) 0f else 1f) }
    LaunchedEffect(Unit) {
        // A damping ratio below 1 lets the scale overshoot past 1 before it settles.
        if (motionEnabled) a.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 700f))
    }
    return graphicsLayer {
        scaleX = a.value
        scaleY = a.value
    }
}
