/*
 * Two small text composables for variant display: a fixed-colour scan-only badge and an optional
 * base-article line. Neither holds state, and the base-article line emits nothing when its input
 * is empty.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickProblemContainer
import store.denco.assembler.ui.theme.PickProblemInk
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * The badge outline width comes from the primitive spacing scale rather than a literal dp value.
 */
private val BadgeBorderWidth = PrimitiveTokens.spacing1

/**
 * SCAN_ONLY banner. It is spelled via [PickProblemContainer]/[PickProblemInk], the shared
 * `pick.*` "problem" colours, rather than the foundation `error` role.
 */
@Composable
fun ScanOnlyBadge(modifier: Modifier = Modifier) {
    // The modifier order matters. Clip comes before background so the fill follows the rounded
    // corners, and padding comes after border so the text sits inside the outline. With softWrap
    // false, text breaks only at explicit newlines, so maxLines 2 caps those and anything wider is
    // clipped.
    Text(
        text = stringResource(R.string.shell_scan_only_badge),
        modifier = modifier
            .clip(RoundedCornerShape(Dimens.RadiusSm))
            .background(PickProblemContainer)
            .border(BadgeBorderWidth, PickProblemInk, RoundedCornerShape(Dimens.RadiusSm))
            .padding(horizontal = Dimens.SpaceSm, vertical = 0.dp),
        color = PickProblemInk,
        style = MaterialTheme.typography.titleMedium,
        maxLines = 2,
        overflow = TextOverflow.Clip,
        softWrap = false,
    )
}

/**
 * The family base article (e.g. `8052FD`), rendered only when present and non-blank.
 */
@Composable
fun BaseArticleLine(baseArticle: String?, modifier: Modifier = Modifier) {
    // Null, empty or whitespace-only input returns before any node is emitted, so the caller's
    // modifier is not applied either. The check also smart-casts baseArticle to a non-null String
    // below.
    if (baseArticle.isNullOrBlank()) return
    Text(
        text = baseArticle,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = tnum(MaterialTheme.typography.bodyMedium),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
    )
}
