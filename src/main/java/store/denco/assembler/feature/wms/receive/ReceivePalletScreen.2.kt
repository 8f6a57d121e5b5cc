/*
 * Draws the receiving screen's pallet plate: a caption row, a code row and a status line over a
 * fixed background, with tiles below when the layout is not compact. PalletPlate first decides
 * whether a box in hand should be shown instead of the pallet, and that one choice drives both
 * captions, where the code comes from and whether the count appears. plateCode then formats the
 * chosen code so its last four characters stand out.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.tnum

private val white = Color.White

@Composable
private fun PalletPlate(state: ReceiveWorkUiState, rows: List<PalletRow>) {
    // Compact mode shrinks the code fonts in plateCode and hides the tiles; the flag is also
    // passed to PlateNumber and rowC.
    val compact = boxCompact()
    val pallet = state.pallet
    val held = state.held
    // A held box counts only while nothing holds it and the pallet is not yet placed.
    val item = if (held == null || state.holder != null || pallet != null && pallet.placed) null else held
    Column(
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.rcvPalletPlate)
            .background(rcvPlateIdle).testTag("rcvp-plate")
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.rcvPalletPlatePadV),
    ) {
        val caption = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
        Row {
            // Both captions switch on item together, so the row never mixes box wording with
            // pallet wording.
            Text(
                stringResource(if (item != null) R.string.rcvp_box_in_hands else R.string.rcvb_own_pallet_word),
                modifier = Modifier.weight(1f),
                color = white.copy(alpha = 0.72f),
                style = caption,
            )
            Text(
                stringResource(if (item != null) R.string.rcvp_no_pallet else R.string.rcvp_count_caption),
                color = white.copy(alpha = 0.72f),
                style = caption,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().height(Dimens.rcvPalletCodeRow),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A pallet code wins over the box; with no pallet, the held box's barcode goes through
            // huCode, and with neither the placeholder text below is shown.
            val code = pallet?.code ?: item?.barcode?.let { huCode(it) }
            if (code != null) {
                Text(
                    plateCode(code, compact),
                    modifier = Modifier.weight(1f),
                    color = white,
                    style = tnum(TextStyle(letterSpacing = (-0.02).em)),
                )
            } else {
                Text(
                    stringResource(R.string.rcvp_none),
                    modifier = Modifier.weight(1f),
                    color = white.copy(alpha = 0.62f),
                    style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W600, lineHeight = 24.sp),
                )
            }
            // The count is hidden while a box is in hand; with no pallet, PlateNumber gets null
            // instead of state.packed.
            if (item == null) {
                PlateNumber(if (pallet != null) state.packed else null, compact)
            }
        }
        Text(rowC(state, item, compact), color = white.copy(alpha = 0.86f), style = caption)
        if (!compact) {
            Tiles(pallet, rows)
        }
    }
}

/** Code with its last four characters set large and bold, the rest small and dimmed. */
private fun plateCode(code: String, compact: Boolean): AnnotatedString = buildAnnotatedString {
    // A code shorter than four characters leaves head empty and tail as the whole code; "AB12345"
    // splits into "AB1" and "2345".
    val (head, tail) = code.dropLast(4) to code.takeLast(4)
    withStyle(
        SpanStyle(
            color = white.copy(alpha = 0.62f),
            fontSize = if (compact) 14.sp else 16.sp,
            fontWeight = FontWeight.W400,
        ),
    ) {
        append(head)
    }
    // No colour is set here, so the tail takes the full white given by the caller's Text, and only
    // the head is dimmed.
    withStyle(SpanStyle(fontSize = if (compact) 24.sp else 32.sp, fontWeight = FontWeight.W700)) {
        append(tail)
    }
}
