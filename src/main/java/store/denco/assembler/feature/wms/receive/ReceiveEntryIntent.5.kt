/*
 * Draws the put-away entry card on the receive screen as one column with a vertical gradient and a
 * thin highlight line along its top edge. Inside it, a single clickable block holds a title, a
 * subtitle, a round arrow badge and a row of three address-kind tiles, and tapping it calls
 * onStart. When a ContinueRef is given, a ContinueStrip is added below that block, and tapping it
 * calls onContinue with the ref's id.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.TableRows
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cmKindBox
import store.denco.assembler.ui.theme.cmKindBoxContainer
import store.denco.assembler.ui.theme.cmKindPallet
import store.denco.assembler.ui.theme.cmKindPalletContainer
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.rcvPlateIdleGradientTop
import store.denco.assembler.ui.theme.rcvPlateSubInk
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** The "put away" entry card: a clickable title block with the address kinds it covers,
 *  followed by a continue strip when there is something to resume. */
@Composable
private fun PutPlate(
    cont: ContinueRef?,
    onStart: () -> Unit,
    onContinue: (String) -> Unit,
) {
    // The title is resolved once because it is used both as the visible heading and as the click
    // target's content description.
    val title = stringResource(R.string.rcv_mode_put)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(rcvPlateIdleGradientTop, rcvPlateIdle)))
            .drawBehind {
                // drawBehind paints before the children, so this hairline sits under the content
                // at y = 0 across the full width; the stroke of 1.dp is converted to pixels for
                // the current density.
                drawLine(
                    color = Color.White.copy(alpha = 0.12f),
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            },
    ) {
        // Only this inner column is clickable, so taps on the continue strip below never reach
        // onStart. Padding comes after clickable, so the touch area and its indication include the
        // padded margin.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onStart)
                .semantics { contentDescription = title }
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
                verticalAlignment = Alignment.Top,
            ) {
                // A weight of 1f gives the text column all the row width left after the fixed-size
                // arrow badge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
                ) {
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W700,
                        lineHeight = 30.sp,
                    )
                    Text(
                        text = stringResource(R.string.rcv_entry_put_sub),
                        color = rcvPlateSubInk,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        lineHeight = 20.sp,
                    )
                }
                // The badge is sized to Dimens.targetMin, and the arrow icon inside has no
                // description because the clickable parent already announces the title.
                Box(
                    modifier = Modifier
                        .size(Dimens.targetMin)
                        .background(WarehouseTokens.stockAccent, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.rcvEntryArrow),
                        tint = Color.White,
                    )
                }
            }
            // The tiles share the row by weight, 1 + 1.2 + 1 = 3.2 in total. The container tile
            // takes 1.2 / 3.2 = 37.5% of the width, and the shelf and pallet tiles take 31.25%
            // each.
            Row(modifier = Modifier.fillMaxWidth()) {
                AddressTile(
                    Icons.Outlined.TableRows,
                    stringResource(R.string.rcv_entry_shelf),
                    WarehouseTokens.stockAccentSubtle,
                    WarehouseTokens.stockAccentText,
                    Modifier.weight(1f),
                )
                AddressTile(
                    Icons.Outlined.Inventory2,
                    stringResource(R.string.object_container),
                    cmKindBoxContainer,
                    cmKindBox,
                    Modifier.weight(1.2f),
                )
                AddressTile(
                    Icons.Outlined.ViewModule,
                    stringResource(R.string.cm_split_kind_pallet),
                    cmKindPalletContainer,
                    cmKindPallet,
                    Modifier.weight(1f),
                )
            }
        }
        // The strip appears only when cont is non-null. Its click passes ref.id to onContinue
        // rather than the whole ref, and a null cont leaves the card as the title block alone.
        cont?.let { ref ->
            ContinueStrip(ref) { onContinue(ref.id) }
        }
    }
}
