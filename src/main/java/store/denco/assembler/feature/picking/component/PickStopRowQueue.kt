/*
 * Renders three pieces of a pick-queue row from one MobilePickRowDto: where to go (location plus
 * container), what to take (article plus variant), and the outcome line. Each composable reads the
 * row on its own and shares no state with the others, and colours come from mutedInk and stopInk
 * for that row. QueueWhere also needs the caller to pass the previous stop's location code.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/** "Куда": shelf location (± the changed segment) + container. */
@Composable
fun QueueWhere(row: MobilePickRowDto, previousLocationCode: String?) {
    // Computed once and reused for both the location segments and the container text.
    val muted = mutedInk(row)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        // The inner Row spaces location segments with spaceXs, tighter than the spaceSm gap
        // between the location and the container.
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
            // Location segments; the segment changed since the previous stop gets the stop ink.
            AddressSegments(
                segmentLocation(row.locationCode),
                changedSegmentFrom(previousLocationCode, row.locationCode),
                tnum(MaterialTheme.typography.bodyLarge),
                MaterialTheme.typography.bodyLarge,
                muted,
                stopInk(row),
            )
        }
        val container = row.containerCode()
        // With no container code, only the location is shown.
        if (container != null) {
            val text = containerShortForm(container)
            val cStyle = tnum(MaterialTheme.typography.titleMedium)
            // Kept to one line and clipped without an ellipsis.
            Text(
                text = text,
                color = muted,
                style = cStyle,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

/** "Что": base article (muted head, emphasised tail) followed by the variant token, if any.
 *  The article text carries a merging `Modifier.semantics`. */
@Composable
fun QueueIdentity(row: MobilePickRowDto) {
    // A null or blank baseArticle falls back to skuCode, and a null skuCode gives an empty string;
    // for example, baseArticle " " with skuCode "A1" shows "A1".
    val base = row.baseArticle?.takeIf { it.isNotBlank() } ?: row.skuCode.orEmpty()
    // A blank token counts as absent, so the separator and the variant are skipped together.
    val variant = row.variantToken?.takeIf { it.isNotBlank() }
    // Shared by the article tail and the variant so that both get the same stop ink and weight.
    val tailStyle = tnum(MaterialTheme.typography.titleMedium).copy(
        color = stopInk(row),
        fontWeight = FontWeight.W600,
    )
    HeadTailText(
        s = base,
        tailStart = articleTailStart(base),
        headStyle = tnum(MaterialTheme.typography.titleMedium).copy(
            color = mutedInk(row),
            fontWeight = FontWeight.W400,
        ),
        tailStyle = tailStyle,
        modifier = Modifier.semantics(mergeDescendants = true) { },
    ) {
        if (variant != null) {
            // alignByBaseline keeps the smaller bodyMedium separator on the same baseline as the
            // titleMedium article text.
            Text(
                text = " · ",
                color = mutedInk(row),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.alignByBaseline(),
            )
            Text(
                text = variant,
                style = tailStyle,
                overflow = TextOverflow.Clip,
                maxLines = 1,
                modifier = Modifier.alignByBaseline(),
            )
        }
    }
}

/** Outcome text tinted with the stop ink, standard body size. */
@Composable
fun QueueNameAndOutcome(row: MobilePickRowDto, pendingScan: Boolean) {
    val ink = stopInk(row)
    // Read during composition because outcomeText takes a Context.
    val ctx = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        // One line, clipped at the row edge.
        Text(
            text = outcomeText(row, pendingScan, ctx),
            style = tnum(MaterialTheme.typography.bodyMedium),
            color = ink,
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
    }
}
