/*
 * Supplies full-screen error and empty states and a pulsing skeleton card for loading lists.
 * ErrorRetryView and EmptyView each pass an icon, title, detail and an action slot to
 * StateScaffold, which stacks them in the centre; the slot shows a PrimaryAction button only when
 * the caller supplies a callback. SkeletonCard reads one alpha from shimmerAlpha and passes it to
 * its ShimmerBlock and every ShimmerLine, so all placeholders brighten and dim together.
 * shimmerAlpha returns a fixed value when motion is disabled, and otherwise a looping tween.
 */
package store.denco.assembler.ui.component

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/** Network-failure view with a retry action. */
@Composable
fun ErrorRetryView(
    onRetry: (() -> Unit)?,
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.shell_orders_load_error_title),
    detail: String = stringResource(R.string.error_no_connection_action),
    actionLabel: String = stringResource(R.string.action_retry),
) {
    // Passing null for onRetry leaves the action slot empty, so only the icon, title and detail
    // are shown, with no button.
    StateScaffold(
        icon = Icons.Outlined.WifiOff,
        title = title,
        detail = detail,
        modifier = modifier,
        action = {
            if (onRetry != null) {
                // onRetry is a parameter, so after the null check it is smart-cast to a non-null
                // function and can be passed straight to onClick.
                PrimaryAction(label = actionLabel, icon = Icons.Outlined.Refresh, onClick = onRetry)
            }
        },
    )
}

/** Empty-results view, optionally offering a refresh. */
@Composable
fun EmptyView(
    onRefresh: (() -> Unit)?,
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.shell_orders_empty_title),
    detail: String = stringResource(R.string.shell_orders_empty_detail),
    actionLabel: String = stringResource(R.string.action_refresh),
) {
    // Same layout as the error view with a different icon; a null onRefresh likewise hides the
    // button.
    StateScaffold(
        icon = Icons.Outlined.Inventory2,
        title = title,
        detail = detail,
        modifier = modifier,
        action = {
            if (onRefresh != null) {
                PrimaryAction(
                    label = actionLabel,
                    icon = Icons.Outlined.Refresh,
                    onClick = onRefresh,
                )
            }
        },
    )
}

/** A loading (skeleton-shimmer) placeholder mirroring a queue-card shape. */
@Composable
fun SkeletonCard(modifier: Modifier = Modifier) {
    // One value is shared by every placeholder below, so a single transition drives the whole
    // card.
    val alpha = shimmerAlpha()
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.cardQueueMinHeight)
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.surface)
                .padding(Dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Thumbnail placeholder. The clip comes after photoFrame, so the small shape rounds the
        // block's corners.
        ShimmerBlock(
            modifier =
                Modifier
                    .photoFrame(Dimens.photoThumb)
                    .clip(MaterialTheme.shapes.small),
            alpha = alpha,
        )
        Spacer(Modifier.width(Dimens.spaceMd))
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
            // The widths are 55%, 80% and 40% of the column, so the bars look like lines of text
            // of uneven length instead of one solid block.
            ShimmerLine(widthFraction = 0.55f, alpha = alpha)
            ShimmerLine(widthFraction = 0.8f, alpha = alpha)
            ShimmerLine(widthFraction = 0.4f, alpha = alpha)
        }
    }
}

/**
 * Centres the content both ways inside the full space it is given. Because of fillMaxSize, the
 * parent should give it bounded constraints.
 */
@Composable
private fun StateScaffold(
    icon: ImageVector,
    title: String,
    detail: String,
    modifier: Modifier = Modifier,
    action: @Composable () -> Unit,
) {
    Column(
        modifier = modifier.fillMaxSize().padding(Dimens.spaceXl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null because the icon only decorates; the title text states the
        // condition.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(PrimitiveTokens.spacing16),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(Dimens.spaceLg))
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(Dimens.spaceXs))
        Text(
            text = detail,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(Dimens.spaceXl))
        // The action goes last, below the largest gap. An action slot that draws nothing still
        // leaves that spacer in place.
        action()
    }
}

@Composable
private fun PrimaryAction(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    // heightIn sets a minimum of targetPrimary for the button's height, which can still grow when
    // the content is taller.
    Button(onClick = onClick, modifier = Modifier.heightIn(min = Dimens.targetPrimary)) {
        Icon(imageVector = icon, contentDescription = null)
        Spacer(Modifier.width(Dimens.spaceXs))
        Text(text = label, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
private fun ShimmerBlock(
    modifier: Modifier,
    alpha: Float,
) {
    // The alpha is set on a graphics layer placed before the background, so the surfaceVariant
    // fill fades without the colour itself being changed.
    Box(
        modifier =
            modifier
                .graphicsLayer { this.alpha = alpha }
                .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}

@Composable
private fun ShimmerLine(
    widthFraction: Float,
    alpha: Float,
) {
    // fillMaxWidth(widthFraction) takes that fraction of the parent's maximum width. The clip
    // comes before the layer and background, so the faded bar keeps rounded ends.
    Box(
        modifier =
            Modifier
                .fillMaxWidth(widthFraction)
                .height(Dimens.spaceMd)
                .clip(MaterialTheme.shapes.small)
                .graphicsLayer { this.alpha = alpha }
                .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}

/**
 * A shared low-motion-safe skeleton-shimmer alpha. Reduced-motion freezes
 * the shimmer to a static mid alpha rather than looping.
 */
@Composable
fun shimmerAlpha(periodMs: Int = 1200): Float {
    // Under reduced motion this returns early and no transition is created. 0.6f lies inside the
    // animated range of 0.4f to 0.9f, so the frozen placeholder looks like a point in the pulse.
    if (!rememberMotionEnabled()) return 0.6f
    val transition = rememberInfiniteTransition(label = "shimmer")
    // With Reverse, alpha rises from 0.4f to 0.9f over periodMs (1200 ms by default) and falls
    // back over another periodMs, so one full pulse takes 2400 ms.
    val alpha by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = periodMs),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "shimmer-alpha",
    )
    // Returning a plain Float reads the animated state during composition, so the caller is
    // recomposed on each frame and passes the new value down.
    return alpha
}
