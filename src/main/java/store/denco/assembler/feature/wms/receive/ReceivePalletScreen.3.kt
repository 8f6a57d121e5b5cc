/*
 * Renders the pallet header pieces of the receive screen: a large plate number, an annotated
 * status line and a strip of row tiles. PlateNumber sizes its text from the compact flag and the
 * screen width. rowC reads state.pallet and the held item, resolving all strings first and then
 * choosing one main phrase plus an optional amber queued suffix. Tiles draws one box per numbered
 * PalletRow, or a single faint placeholder box when there is nothing to show.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateTileNew
import store.denco.assembler.ui.theme.rcvPlateTileQueued
import store.denco.assembler.ui.theme.tnum

private val white = Color.White

// The plate number: white tnum W700, sized to its container (compact = 36sp).
@Composable
private fun PlateNumber(n: Int?, compact: Boolean) {
    // Screen width is read only in the non-compact case: at least 360dp gives 56sp, narrower
    // screens 48sp.
    val config = LocalConfiguration.current
    // A null number shows a dash so the plate never renders blank.
    val text = n?.toString() ?: "—"
    val fontSize = if (compact) 36.sp else if (config.screenWidthDp >= 360) 56.sp else 48.sp
    val density = LocalDensity.current
    // Minimum width keeps the plate from shrinking for short numbers.
    val minWidth = with(density) { (fontSize * 2.1f).toDp() }
    // End alignment with the minimum width keeps short numbers flush right inside a fixed-size
    // plate; Trim.Both with lineHeight equal to fontSize removes extra vertical padding around the
    // digits.
    Text(
        text = text,
        modifier = Modifier
            .wrapContentHeight(unbounded = true)
            .widthIn(min = minWidth)
            .semantics { contentDescription = n?.toString() ?: "" },
        style = tnum(
            TextStyle(
                fontSize = fontSize,
                fontWeight = FontWeight.W700,
                letterSpacing = (-0.03).em,
                lineHeight = fontSize,
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both,
                ),
            )
        ),
        textAlign = TextAlign.End,
        color = white,
    )
}

/**
 * Returns the status line as styled text; the caller decides where it is shown.
 */
@Composable
private fun rowC(state: ReceiveWorkUiState, held: HeldItem?, compact: Boolean): AnnotatedString {
    val pallet = state.pallet
    // With no pallet, queued is 0, so the queued suffix below is skipped.
    val queued = pallet?.let { getQueued(it) } ?: 0
    val boxes = pallet?.location?.let { addressWords(it) }
    // Formatted with an empty argument so the address can be appended after it in its own bold
    // white span.
    val title = stringResource(R.string.rcvp_at_address, "")
    val notPlaced = stringResource(R.string.rcvp_not_placed)
    val none = stringResource(R.string.rcvp_none_hint)
    val queuedLabel = stringResource(R.string.rcvp_queued, queued)
    // Every string is resolved here because the buildAnnotatedString builder is not composable and
    // cannot call stringResource.
    val linesCount = if (held != null) {
        ruPluralStringResource(R.plurals.units_pieces, held.qty, held.qty)
    } else {
        ""
    }

    return buildAnnotatedString {
        // The first matching case wins: a held item beats everything, then a missing pallet, then
        // compact with queued rows, where the main part stays empty so the amber label stands
        // alone.
        when {
            held != null -> append(linesCount)
            pallet == null -> append(none)
            queued > 0 && compact -> {}
            boxes != null -> {
                append(title)
                withStyle(SpanStyle(fontWeight = FontWeight.W700, color = white)) { append(boxes) }
            }
            else -> append(notPlaced)
        }
        // Outside compact mode the queued label follows the main phrase after a " · " separator;
        // in compact mode no separator is added.
        if (queued > 0) {
            if (!compact) append(" · ")
            withStyle(SpanStyle(fontWeight = FontWeight.W600, color = rcvPlateTileQueued)) {
                append(queuedLabel)
            }
        }
    }
}

// A row of small tiles, one per numbered pallet row, drawn newest-last; queued rows are amber and
// the first row still being filled on an unplaced pallet is highlighted.
@Composable
private fun Tiles(card: PalletCard?, rows: List<PalletRow>) {
    // Only rows with a number get a tile.
    val tinyTiles = rows.filter { it.n != null }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spaceXxs)
            .height(Dimens.rcvPalletTileH),
    ) {
        // Also guarantees tinyTiles is non-empty before the division below.
        if (card == null || tinyTiles.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.rcvPalletTileH)
                    .clip(RoundedCornerShape(Dimens.rcvPalletTileRadius))
                    .background(white.copy(alpha = 0.1f)),
            )
            // Leaves the content lambda early so only the placeholder is drawn.
            return@BoxWithConstraints
        }
        val stripWidth = maxWidth
        val tileSize = Dimens.rcvPalletTileW
        val size = tileSize
        val flex = Dimens.rcvPalletTileGap

        // Tiles share the available width evenly; a cap, not a stretch — never wider than the tile size.
        val sq = minOf(size, (stripWidth - flex * (tinyTiles.size - 1)) / tinyTiles.size)
        Row(horizontalArrangement = Arrangement.spacedBy(flex)) {
            // Reversed, so the first row in the list is drawn rightmost.
            tinyTiles.asReversed().forEach { t ->
                val bg = when {
                    t.mine?.mark == BoxMark.QUEUED -> rcvPlateTileQueued
                    // An identity check against the first list element highlights only that tile,
                    // and only when it has a mine entry that is not queued.
                    t === tinyTiles.first() && t.mine != null && !card.placed -> rcvPlateTileNew
                    else -> white.copy(alpha = 0.34f)
                }
                Box(
                    modifier = Modifier
                        .width(sq)
                        .height(Dimens.rcvPalletTileH)
                        .clip(RoundedCornerShape(Dimens.rcvPalletTileRadius))
                        .background(bg),
                )
            }
        }
    }
}
