/*
 * Builds the first line of a pick-stop row: the primary barcode with a "+N" count of extra
 * barcodes or, when there is no primary barcode, a one-line hint taken from a manual-confirm
 * blocker or from noBarcodeTier. hasBarcodeTier checks the same conditions that decide whether
 * BarcodeTier draws anything. Taps are routed to onShowBarcodes, with the click label from
 * showBarcodesLabel.
 */
package store.denco.assembler.feature.picking.component

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.feature.picking.ManualConfirm
import store.denco.assembler.feature.picking.manualConfirmOnRow
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Shared click label for both clickable branches of BarcodeTier, read through a Context rather
 * than stringResource.
 */
internal fun showBarcodesLabel(context: Context): String =
    context.getString(R.string.pick_ui_show_barcodes)

/**
 * True in the cases where BarcodeTier renders text: a non-blank primary barcode, a row flagged as
 * having no barcode, or a Blocked manual confirm.
 */
internal fun MobilePickRowDto.hasBarcodeTier(): Boolean =
    !barcodePrimary.isNullOrBlank() || !hasBarcode || this.manualConfirmOnRow() is ManualConfirm.Blocked

/** Row 1: primary barcode (tappable when the row has more barcodes), or a manual-confirm hint (blocker reason or [noBarcodeTier]). */
@Composable
internal fun BarcodeTier(row: MobilePickRowDto, onShowBarcodes: () -> Unit) {
    val context = LocalContext.current
    // Blank strings count as missing, so an empty primary falls through to the hint path.
    val primary = row.barcodePrimary?.takeIf { it.isNotBlank() }
    if (primary == null) {
        // The safe cast yields null for any state other than Blocked, so only a blocker supplies a
        // reason.
        val reasonRes = (row.manualConfirmOnRow() as? ManualConfirm.Blocked)?.reasonRes
        // If the row has barcodes but no primary and no blocker reason, the composable returns
        // without emitting anything.
        val line =
            when {
                // A blocker reason takes precedence over the no-barcode text.
                reasonRes != null -> stringResource(reasonRes)
                !row.hasBarcode -> noBarcodeTier(context)
                else -> return
            }
        Text(
            line,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .then(
                        if (row.hasBarcode) {
                            Modifier.padding(bottom = Dimens.spaceXxs)
                        } else {
                            // Rows without barcodes get a clickable hint in the primary colour;
                            // rows that have barcodes show the blocker reason as static muted
                            // text.
                            Modifier
                                .clip(RoundedCornerShape(Dimens.radiusSm))
                                .clickable(
                                    onClickLabel = showBarcodesLabel(context),
                                    onClick = onShowBarcodes,
                                )
                                .padding(horizontal = Dimens.spaceXs)
                                .padding(bottom = Dimens.spaceXxs)
                        },
                    )
                    .wrapContentHeight(),
            style = MaterialTheme.typography.bodySmall,
            color = if (row.hasBarcode) mutedInk(row) else MaterialTheme.colorScheme.primary,
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
        // Returning early keeps the barcode layout below from composing with a null primary.
        return
    }

    // Counts barcodes beyond the primary. coerceAtLeast keeps an empty list at 0 instead of -1;
    // for example, three barcodes give extra 2 and the badge "+2".
    val extra = (row.barcodes.size - 1).coerceAtLeast(0)
    HeadTailText(
        primary,
        barcodeTailStart(primary),
        MaterialTheme.typography.bodySmall.tnum().copy(
            color = mutedInk(row),
            fontWeight = FontWeight.W500,
        ),
        MaterialTheme.typography.bodyMedium.tnum().copy(
            color = stopInk(row),
            fontWeight = FontWeight.W600,
        ),
        Modifier
            .fillMaxWidth()
            .then(
                if (extra > 0) {
                    // Only rows with extra barcodes are clickable, so tapping a single-barcode row
                    // does nothing.
                    Modifier
                        .clip(RoundedCornerShape(Dimens.radiusSm))
                        .clickable(
                            onClickLabel = showBarcodesLabel(context),
                            onClick = onShowBarcodes,
                        )
                        .padding(horizontal = Dimens.spaceXs)
                        .padding(bottom = Dimens.spaceXxs)
                } else {
                    Modifier.padding(bottom = Dimens.spaceXxs)
                },
            ),
        2,
        TextOverflow.Clip,
    ) {
        // The trailing slot shows the "+N" badge aligned to the text baseline, and nothing when
        // there are no extras.
        if (extra > 0) {
            Text(
                "+$extra",
                modifier = Modifier.padding(start = Dimens.spaceXs).alignByBaseline(),
                style = MaterialTheme.typography.bodySmall.tnum(),
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
            )
        }
    }
}
