/*
 * Shows a full-screen completion card whose check icon is scaled by one shared Animatable, with
 * the order title, an optional amount, an optional count, a city-rate line and a continue button.
 * A single LaunchedEffect drives the sequence: haptic feedback, then the scale animation when
 * motion is enabled, then a 1.5 second wait before calling onNext. The button calls the same
 * onNext, so callers receive it from whichever path runs, and from both if the button is tapped
 * before the wait ends.
 */
package store.denco.assembler.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * アセンブル完了時の報酬表示。
 *
 * - **スプリング scale-in**: 0.6 → 1.0、その後 1.08 への小さなパルス
 * - **Haptic**: 表示開始時に LongPress
 * - **reward 金額表示**: tnum で大きく表示
 * - **Reduced モーション**: アニメーションなしで即時表示
 * - 1.5 秒後に自動で onNext を呼ぶ。ボタンでも即座に onNext 可能
 *
 * 配置: 全画面。
 */
@Composable
fun RewardMoment(
    orderNumber: String?,
    reward: Double?,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
    /** 累計アセンブル件数。null または 0 以下なら非表示。 */
    assembledCount: Int? = null,
    /** 都市名。null か空白なら都市レート不明の行を表示。 */
    cityName: String? = null,
    /** 都市レート。null なら都市レート不明の行を表示。reward が null のときは金額表示にも使う。 */
    cityRate: Int? = null
) {
    val motionEnabled = rememberMotionEnabled()
    val haptic = LocalHapticFeedback.current
    // The start value is chosen once at first composition: 0.6 when motion is on, 1 when it is
    // off, so reduced motion shows the icon at full size with no animation; remember has no key,
    // so a later change to motionEnabled does not reset it.
    val scale = remember { Animatable(if (motionEnabled) 0.6f else 1f) }

    /* 初回表示でスプリング 0.6→1.0、続けて小さなパルス */
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time this enters composition, and the haptic comes
        // first so it coincides with the icon appearing.
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        if (motionEnabled) {
            // Each animateTo suspends until it finishes, so the spring, the rise and the return
            // run strictly in sequence; a damping ratio below 1 lets the spring overshoot 1.0
            // slightly.
            scale.animateTo(
                targetValue = 1f,
                animationSpec = spring(dampingRatio = 0.85f, stiffness = 200f)
            )
            // micro-pulse: 1.0 → 1.08 → 1.0
            scale.animateTo(
                targetValue = 1.08f,
                animationSpec = tween(durationMillis = 180)
            )
            // Brings the icon back to 1.0 so it rests at its natural size; the two 180 ms tweens
            // make the pulse last 360 ms.
            scale.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 180)
            )
        }
        // 1.5秒後に自動で onNext 発火
        delay(1500)
        // If the composable leaves composition before the delay ends, the coroutine is cancelled
        // and this call does not happen.
        onNext()
    }

    // reward がなければ都市レートを金額として表示する
    val displayedReward = reward?.toInt() ?: cityRate

    Box(
        modifier = modifier.fillMaxSize().padding(Dimens.SpaceXl),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            shape = MaterialTheme.shapes.large,
            tonalElevation = Dimens.ElevSheet,
            color = MaterialTheme.colorScheme.tertiaryContainer
        ) {
            Column(
                modifier = Modifier.padding(Dimens.SpaceXl),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The scale modifier comes after size, so layout keeps the GlyphReward size and
                // only drawing grows; the 1.08 pulse does not push the text below.
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = stringResource(R.string.cd_assembled),
                    tint = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier
                        .size(Dimens.GlyphReward)
                        .scale(scale.value)
                )
                Text(
                    text = if (orderNumber != null) {
                        // Only null selects the generic title; an empty orderNumber still uses
                        // this formatted string.
                        stringResource(R.string.reward_order_assembled, orderNumber)
                    } else {
                        stringResource(R.string.reward_assembled_title)
                    },
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    textAlign = TextAlign.Center
                )
                // reward 金額強調（tnum で桁揃え）
                displayedReward?.let {
                    // The amount is reward truncated to Int, else cityRate: reward 12.9 shows 12,
                    // reward null with cityRate 15 shows 15, and both null hide this line.
                    Text(
                        text = stringResource(R.string.reward_earned, it),
                        style = MaterialTheme.typography.displaySmall.tnum(),
                        color = MaterialTheme.colorScheme.tertiary
                    )
                }
                // 累計アセンブル件数
                if (assembledCount != null && assembledCount > 0) {
                    // Shown only for positive counts: 3 shows, while 0, -1 or null hide it.
                    Text(
                        text = stringResource(R.string.reward_session_count, assembledCount),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onTertiaryContainer,
                        textAlign = TextAlign.Center
                    )
                }
                // 都市レート情報
                val cityLine = if (cityRate != null && !cityName.isNullOrBlank()) {
                    // Needs both a rate and a non-blank name: rate 20 with name "  " falls through
                    // to the unknown line, and some city line is always shown.
                    stringResource(R.string.reward_city_rate, cityName, cityRate)
                } else {
                    stringResource(R.string.reward_city_rate_unknown)
                }
                Text(
                    text = cityLine,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
                // Calls onNext at once, without waiting for the animation or the timer.
                Button(
                    onClick = onNext,
                    shape = MaterialTheme.shapes.medium,
                    modifier = Modifier.height(Dimens.TargetPrimary),
                    content = { Text(stringResource(R.string.reward_continue)) }
                )
            }
        }
    }
}
