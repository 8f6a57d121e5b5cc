package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.pickDoneContainer
import store.denco.assembler.ui.theme.pickDoneInk
import store.denco.assembler.ui.theme.pickPartialContainer
import store.denco.assembler.ui.theme.pickPartialInk
import store.denco.assembler.ui.theme.pickProblemContainer
import store.denco.assembler.ui.theme.pickProblemInk
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * The tone → ink mapping: Ok→pickDoneInk, Warn→pickPartialInk, Error→pickProblemInk,
 * Neutral→onSurfaceVariant. Used by [ScanOutcomeBanner].
 */
@Composable
fun outcomeInk(tone: OutcomeTone): Color =
    when (tone) {
        OutcomeTone.Ok -> pickDoneInk
        OutcomeTone.Warn -> pickPartialInk
        OutcomeTone.Error -> pickProblemInk
        // Neutral pairs with the transparent container in ScanOutcomeBanner, so it takes a theme
        // colour meant for text on the surface.
        OutcomeTone.Neutral -> MaterialTheme.colorScheme.onSurfaceVariant
    }

/**
 * The busy indicator's size and stroke come from spacing tokens rather than Dimens.
 */
private val BUSY_DOT: Dp = PrimitiveTokens.spacing5
private val BUSY_STROKE: Dp = PrimitiveTokens.spacing05

/**
 * Outcome banner showing the result of a scan.
 *
 * [text] is the title line; null reads as an empty title. [detail], when non-null, is rendered
 * BELOW [text]. Each line is ellipsised and [titleMaxLines]/[detailMaxLines] limit how many lines
 * are shown (the detail row only renders when [detail] is non-null). Container + ink are
 * colour-driven by [tone] via [outcomeInk]. A leading [icon] + [busy] indicator reinforce the
 * tone; an optional [action] is rendered below the text. [liveRegion] is [LiveRegionMode.Polite]
 * by default so a scan result is announced to TalkBack.
 */
@Composable
fun ScanOutcomeBanner(
    text: String?,
    tone: OutcomeTone,
    modifier: Modifier = Modifier,
    detail: String? = null,
    // Each line is ellipsised. The banner wraps to its content with a [Dimens.targetMin] floor,
    // so the caller must not pin its height or the detail row would be clipped.
    titleMaxLines: Int = 2,
    detailMaxLines: Int = 3,
    /** Optional leading tone icon; [contentDescription] is null, the text carries the meaning. */
    icon: ImageVector? = null,
    /** Live-region politeness; default [LiveRegionMode.Polite] announces a scan result to TalkBack. */
    liveRegion: LiveRegionMode = LiveRegionMode.Polite,
    /** When true, a small progress indicator shows a matching/loading state. */
    busy: Boolean = false,
    /** Optional action shown below the text; null leaves the banner as-is. */
    action: @Composable (() -> Unit)? = null,
) {
    // Both whens have no else branch, so a new OutcomeTone fails to compile until it is mapped
    // here and in outcomeInk.
    val container: Color = when (tone) {
        OutcomeTone.Ok -> pickDoneContainer
        OutcomeTone.Warn -> pickPartialContainer
        OutcomeTone.Error -> pickProblemContainer
        // Neutral draws no fill, so whatever lies behind the banner shows through; its ink is a
        // theme colour to stay readable on the surface.
        OutcomeTone.Neutral -> Color.Transparent
    }
    // One ink colours the indicator, icon and title so they always match the tone.
    val ink: Color = outcomeInk(tone)
    // Wrap-to-content with a minimum height, content vertically centred.
    Column(
        modifier = modifier
            .semantics { this.liveRegion = liveRegion }
            .fillMaxWidth()
            .heightIn(min = Dimens.targetMin)
            .background(color = container)
            .padding(Dimens.spaceXs)
            .wrapContentHeight(Alignment.CenterVertically),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Busy and icon are independent; with both set, the indicator comes first, then the
            // icon, then the title.
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(BUSY_DOT),
                    color = ink,
                    strokeWidth = BUSY_STROKE,
                )
            }
            // Without an icon nothing is reserved, so the title moves to the start of the row.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    // The title text announces the scan result.
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconStatus),
                    tint = ink,
                )
            }
            // A null title still renders an empty Text, so the row keeps its slot and the detail
            // stays below it.
            Text(
                text = text ?: "",
                color = ink,
                style = MaterialTheme.typography.titleMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = titleMaxLines,
            )
        }
        if (detail != null) {
            // The detail uses the tone ink for every tone.
            val detailColor = ink
            Text(
                text = detail,
                color = detailColor,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = detailMaxLines,
            )
        }
        // The action sits inside the live-region Column and after the spacedBy gap, so it adds to
        // the wrapped height below the detail.
        action?.invoke()
    }

}
