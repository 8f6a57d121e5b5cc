/*
 * Builds the body of the bind confirmation from a scanned barcode held in BindSheetState and a
 * candidate article in BindCandidateOut. It shows a title and subtitle, then a tinted card that
 * pairs a plain plate with the barcode's tail and a one-line article summary. Two icon rows with
 * fixed sentences follow, and the sheet's confirm error closes the column when one is set. Nothing
 * here holds state; the view follows whatever the two arguments hold on each recomposition.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.data.wms.BindCandidateOut
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateElsewhere
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Characters of the bind barcode retained in the "…XXXX" tail line. */
private const val BIND_CONFIRM_TAIL = 4

/**
 * The bind confirmation: the article to bind, its barcode as a tail +
 * glyph ("…ABCD"), the "why it's safe" line and the padlock line, plus the
 * confirm error when there is one.
 */
@Composable
fun ReceivePutBindConfirm(sheet: BindSheetState, candidate: BindCandidateOut) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm)) {
        Text(
            text = stringResource(R.string.rcvput_bind_confirm_title),
            color = WarehouseTokens.stockInk,
            style = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.W700),
        )
        Text(
            text = stringResource(R.string.rcvput_bind_confirm_subtitle),
            color = WarehouseTokens.stockInkSecondary,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )

        Spacer(Modifier.size(Dimens.spaceSm))

        // The binding: this label ↔ that batch.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(WarehouseTokens.stockGround, RoundedCornerShape(Dimens.radiusMd))
                .padding(Dimens.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // Top alignment keeps the plate level with the label line rather than centred between
            // the label and the larger code line.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
                verticalAlignment = Alignment.Top,
            ) {
                BindCodeGlyph()
                Column {
                    Text(
                        text = stringResource(R.string.rcvput_bind_confirm_code_label),
                        color = WarehouseTokens.stockInkSecondary,
                        style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
                    )
                    // takeLast returns the whole string when it is shorter than the tail length,
                    // so barcode "4601234567890" shows "…7890", "12" shows "…12", and an empty
                    // barcode shows just "…".
                    Text(
                        text = "…" + sheet.barcode.takeLast(BIND_CONFIRM_TAIL),
                        color = WarehouseTokens.stockInk,
                        style = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.W700),
                    )
                }
            }
            // listOfNotNull drops missing parts before joining, and articleHead wins over skuCode
            // when both exist. For example, size "42", articleHead null, skuCode "SK-1" and name
            // "Boot" give "42 · SK-1 · Boot"; if all are null the line is empty.
            Text(
                text = listOfNotNull(candidate.size, candidate.articleHead ?: candidate.skuCode, candidate.name)
                    .joinToString(" · "),
                color = WarehouseTokens.stockInk,
                style = TextStyle(fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.W700),
            )
        }

        Spacer(Modifier.size(Dimens.spaceSm))
        // The check row comes before the padlock row; both use the same row layout and differ only
        // in icon and text.
        BindWhyRow(Icons.Outlined.CheckCircle, stringResource(R.string.rcvput_bind_confirm_why))
        BindWhyRow(Icons.Outlined.Lock, stringResource(R.string.rcvput_bind_confirm_lock))

        // Copying the property into a local lets the null check smart-cast it to String for Text,
        // whatever getter confirmError has.
        val err = sheet.confirmError
        if (err != null) {
            // The spacer sits inside the branch so no gap is left under the rows when there is no
            // error.
            Spacer(Modifier.size(Dimens.spaceSm))
            Text(
                text = err,
                color = WarehouseTokens.stockErrorInk,
                style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp, fontWeight = FontWeight.W600),
            )
        }
    }
}

/** A small rounded plate used as the "your code ↔ this batch" mark. */
@Composable
private fun BindCodeGlyph() {
    // An empty Box drawn only by its size and background, so the mark has no text or icon of its
    // own and keeps a fixed footprint.
    Box(
        modifier = Modifier
            .size(Dimens.rcvPutGlyph)
            .background(rcvPlateElsewhere, RoundedCornerShape(Dimens.rcvPutGlyphRadius)),
    )
}

/** One "why it's safe" line — an accent icon beside a short sentence. */
@Composable
private fun BindWhyRow(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = WarehouseTokens.stockAccentText,
            modifier = Modifier.size(Dimens.spaceLg),
        )
        Text(
            text = text,
            color = WarehouseTokens.stockInkSecondary,
            style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
        )
    }
}
