/*
 * Draws a full-width hint row from ReceiveEntryViewModel.UiState in one of three modes: an intent
 * warning, a detail-load error, or the idle scan prompt. The same precedence (intentWarn first,
 * then detailError, else idle) picks the background, ink, icon, message and whether a retry pill
 * is shown. Messages are AnnotatedStrings with a bold part, and onRetry runs only when that pill
 * is tapped.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

@Composable
private fun ScanHintRow(
    state: ReceiveEntryViewModel.UiState,
    onRetry: () -> Unit,
) {
    // Both vals start unassigned and every when branch must set both, so any new branch has to
    // assign bg and ink or the code will not compile.
    val bg: Color; val ink: Color
    when {
        // intentWarn is checked first, so when both intentWarn and detailError are set, the
        // attention colours win over the error colours.
        state.intentWarn   != null -> { bg = WarehouseTokens.stockAttentionContainer; ink = WarehouseTokens.stockAttentionInk }
        state.detailError  != null -> { bg = WarehouseTokens.stockErrorContainer;    ink = WarehouseTokens.stockErrorInk }
        else                       -> { bg = WarehouseTokens.stockGround;             ink = WarehouseTokens.stockIdleInk }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary)
            .background(bg)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.rcvEntryHintGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The scanner icon and accent tint appear only in the idle case; both warning and error
        // show the amber warning icon in the row's ink.
        val icon = if (state.intentWarn == null && state.detailError == null)
            Icons.Outlined.QrCodeScanner else Icons.Outlined.WarningAmber
        val iconTint = if (state.intentWarn == null && state.detailError == null)
            WarehouseTokens.stockAccentText else ink
        Icon(icon, contentDescription = null,
             Modifier.size(Dimens.rcvEntryIcon), tint = iconTint)

        val bold = SpanStyle(fontWeight = FontWeight.Bold)
        val msg: AnnotatedString = when {
            state.intentWarn != null -> {
                val warn = state.intentWarn
                val code = warn.code
                // When a code is present it is passed as the format argument of the warning's
                // string resource; otherwise the resource is used as is.
                val raw  = if (code != null) stringResource(warn.text, code)
                           else              stringResource(warn.text)
                // This finds the first place the code appears in the formatted text. For example,
                // with raw "Pallet P12 held" and code "P12", splitAt is 7, giving "Pallet " + bold
                // "P12" + " held". If a translation leaves out the placeholder, splitAt stays -1
                // and the text is shown plain.
                val splitAt = if (code != null && code in raw) raw.indexOf(code) else -1
                buildAnnotatedString {
                    if (code != null && splitAt >= 0) {
                        append(raw.substring(0, splitAt))
                        withStyle(bold) { append(code) }
                        append(raw.substring(splitAt + code.length))
                    } else append(raw)
                }
            }
            // The bold localized heading is followed by a space and then the error text as given.
            state.detailError != null -> buildAnnotatedString {
                withStyle(bold) { append(stringResource(R.string.rcv_entry_load_failed_head)) }
                append(" "); append(state.detailError)
            }
            else -> buildAnnotatedString {
                append(stringResource(R.string.rcv_entry_scan_hint))
                append(" ")
                withStyle(bold) { append(stringResource(R.string.rcv_entry_scan_hint_go)) }
            }
        }
        // weight(1f) gives the message all the width left over, which pushes the retry pill to the
        // row's end and lets long messages wrap.
        Text(
            text = msg, modifier = Modifier.weight(1f),
            color = ink, fontSize = 14.sp, lineHeight = 18.sp,
        )

        // Retry pill (only when detail load failed and there's no intent conflict)
        if (state.intentWarn == null && state.detailError != null) {
            // The pill's minimum height is targetMin, which keeps the tap target large even though
            // the label is one short line.
            Surface(
                onClick = onRetry,
                enabled = true,
                shape = RoundedCornerShape(Dimens.rcvEntryRetryRadius),
                color = Color.White,
                modifier = Modifier
                    .heightIn(min = Dimens.targetMin),
            ) {
                // Modifier order matters here. The border is drawn around the padded area, and the
                // white background, applied after the padding, fills only the inner text area.
                Text(
                    stringResource(R.string.rcv_entry_retry),
                    modifier = Modifier
                        .border(
                            Dimens.warehouseHairline,
                            WarehouseTokens.stockErrorInk,
                            RoundedCornerShape(Dimens.rcvEntryRetryRadius),
                        )
                        .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)
                        .background(Color.White, RoundedCornerShape(Dimens.rcvEntryRetryRadius)),
                    color = WarehouseTokens.stockErrorInk,
                    fontSize = 13.sp,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
    }
}
