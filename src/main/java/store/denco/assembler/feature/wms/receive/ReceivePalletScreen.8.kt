/*
 * Draws one row of a pallet's box list: a number badge, the box code with its last four characters
 * emphasised, and a wrapping line of tag chips. The composable keeps no state of its own and draws
 * only from the PalletRow and the two flags passed in. The attention flag colours the whole row
 * background. The number badge turns to success colours only when the row is fresh and carries an
 * accepted mark of its own. The state chip follows the row's own mark when present and otherwise
 * the box state.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvInkSecondary
import store.denco.assembler.ui.theme.rcvSurface2
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Background for rows not flagged for attention.
 */
private val white = Color.White

// One pallet box row: its number, its code and a wrapping tag line.
@Composable
private fun PalletBoxRow(row: PalletRow, fresh: Boolean, attention: Boolean) {
    // Read once into a local so every null check below sees the same value and can smart-cast it.
    val mine = row.mine
    // For example, a fresh row whose own mark is unset (still sending), QUEUED or REJECTED stays
    // untinted, and so does a non-fresh row with any mark.
    val succeeded = fresh && mine != null &&
        mine.mark != null && mine.mark != BoxMark.QUEUED && mine.mark != BoxMark.REJECTED
    // The background sits on the outer column, so it covers both the content row and the divider.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                when {
                    // Attention takes the whole row, independent of the success tint on the badge.
                    attention -> WarehouseTokens.stockAttentionContainer
                    else -> white
                }
            )
    ) {
        // The minimum height keeps short rows uniform, and the row grows when the tag line wraps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.rcvPalletRow)
                .padding(
                    start = Dimens.spaceSm, end = Dimens.spaceMd,
                    top = Dimens.rcvPalletRowPadV, bottom = Dimens.rcvPalletRowPadV
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Row number box, tinted only on success
            Box(
                modifier = Modifier
                    .size(Dimens.rcvPalletNum)
                    .clip(RoundedCornerShape(Dimens.rcvPalletNumRadius))
                    .background(
                        if (succeeded) WarehouseTokens.stockSuccessContainer
                        else rcvSurface2
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // A null number leaves the badge empty but still drawn.
                Text(
                    text = row.n?.toString().orEmpty(),
                    style = tnum(
                        TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    ),
                    color = if (succeeded) WarehouseTokens.stockSuccessInk
                    else WarehouseTokens.stockInkSecondary,
                )
            }
            // Weight 1 gives the code and tags all width left after the number badge.
            Column(modifier = Modifier.weight(1f)) {
                // The last four characters stay big and bold
                val code = buildAnnotatedString {
                    // For a code shorter than four characters, dropLast returns an empty string
                    // and takeLast returns the whole code, so it is all bold. "123456789" splits
                    // into "12345" and "6789".
                    withStyle(
                        SpanStyle(color = rcvInkSecondary, fontSize = 16.sp,
                            fontWeight = FontWeight.Normal)
                    ) { append(row.code.dropLast(4)) }
                    withStyle(
                        SpanStyle(color = WarehouseTokens.stockInk, fontSize = 20.sp,
                            fontWeight = FontWeight.Bold)
                    ) { append(row.code.takeLast(4)) }
                }
                // The fixed line height keeps the mixed 16 sp and 20 sp spans on one steady
                // baseline.
                Text(text = code, style = tnum(TextStyle(lineHeight = 24.sp)))
                // One style is shared by every chip, so all tags match in size.
                val textStyle = tnum(TextStyle(fontSize = 14.sp, lineHeight = 20.sp))
                // State and device tags in a wrapping chip row
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(
                        Dimens.spaceXxs + Dimens.spaceXxxs
                    ),
                    content = {
                        val stateLabel = when {
                            // The row's own mark outranks the shared box state, and any other
                            // state counts as uncounted. If the mark label comes back empty, the
                            // chip shows a dash instead.
                            mine != null -> RecendeStrings.palletMarkLabel(mine)
                            row.state == BoxState.SKIPPED -> RecendeStrings.ReceivePalletSkipped
                            row.state == BoxState.CONFIRMED -> RecendeStrings.ReceivePalletCounted
                            else -> RecendeStrings.ReceivePalletUncounted
                        }
                        ReceiveTagLabel(
                            text = if (stateLabel.isEmpty()) "—" else stateLabel,
                            containerColor = if (mine != null)
                                WarehouseTokens.stockMineContainer
                            else when (row.state) {
                                // Chip colours follow the same precedence as the label, so an own
                                // mark always uses the mine colours whatever the box state.
                                BoxState.CONFIRMED -> WarehouseTokens.stockSuccessContainer
                                BoxState.SKIPPED -> WarehouseTokens.stockAttentionContainer
                                else -> rcvSurface2
                            },
                            contentColor = if (mine != null)
                                WarehouseTokens.stockMineInk
                            else when (row.state) {
                                BoxState.CONFIRMED -> WarehouseTokens.stockSuccessInk
                                BoxState.SKIPPED -> WarehouseTokens.stockAttentionInk
                                else -> WarehouseTokens.stockInkSecondary
                            },
                            style = textStyle,
                        )
                        val machineMark = row.machineTag
                        if (machineMark != null) {
                            // The row's machine tag shows only when present. A second machine
                            // chip, taken from the row's own scan, shows only when that scan is
                            // not flagged machineSuspect, so both can appear together.
                            ReceiveTagLabel(
                                text = machineMark.forScreenTag(),
                                containerColor = rcvSurface2,
                                contentColor = WarehouseTokens.stockInkSecondary,
                                style = textStyle,
                            )
                        }
                        mine?.scan?.takeIf { !it.machineSuspect }?.machine?.forScreenTag()
                            ?.let { mark ->
                                ReceiveTagLabel(
                                    text = mark,
                                    containerColor = rcvSurface2,
                                    contentColor = WarehouseTokens.stockInkSecondary,
                                    style = textStyle,
                                )
                            }
                    },
                )
            }
        }
        // Drawn inside the column on the same background, inset from the start by
        // Dimens.rcvPalletRow.
        HorizontalDivider(
            modifier = Modifier.padding(start = Dimens.rcvPalletRow),
            color = WarehouseTokens.stockBorder,
        )
    }
}
