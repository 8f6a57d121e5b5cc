package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cmKindBox
import store.denco.assembler.ui.theme.cmKindBoxContainer
import store.denco.assembler.ui.theme.cmKindPallet
import store.denco.assembler.ui.theme.cmKindPalletContainer
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Other-modes card: pallet, unpack and the my-actions entry. */
@Composable
private fun OtherModes(
    myActions: Int,
    onSelectIntent: (ReceiveMode, String?) -> Unit,
    onMyActions: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        Text(
            text = stringResource(R.string.rcv_entry_other_modes),
            color = WarehouseTokens.stockInkSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
        )
        // Clip must precede background, or the white fill is drawn square past the rounded
        // corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Dimens.spaceMd))
                .background(Color.White),
        ) {
            // Both mode rows pass null as the second argument, because neither mode carries an
            // extra value.
            ModeRow(
                Icons.Outlined.ViewModule,
                cmKindPalletContainer,
                cmKindPallet,
                R.string.intent_3_title,
                R.string.intent_3_formula,
            ) { onSelectIntent(ReceiveMode.PALLET, null) }
            // The divider's start inset keeps it from spanning the leading edge of the rows.
            HorizontalDivider(
                modifier = Modifier.padding(start = Dimens.rcvEntryModeInset),
                color = WarehouseTokens.stockBorder,
            )
            ModeRow(
                Icons.Outlined.Inventory2,
                cmKindBoxContainer,
                cmKindBox,
                R.string.intent_4_title,
                R.string.intent_4_formula,
            ) { onSelectIntent(ReceiveMode.UNPACK, null) }
        }
        // Clip comes before clickable so the press ripple stays inside the rounded corners, and
        // padding comes after clickable so the horizontal padding is tappable too. The minimum
        // height keeps the row at the secondary touch-target size.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary)
                .clip(RoundedCornerShape(Dimens.spaceMd))
                .background(Color.White)
                .clickable(onClick = onMyActions)
                .padding(horizontal = Dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The myActions count is the format argument of the string resource. Weight 1f fills
            // the free width and pushes the chevron to the end.
            Text(
                text = stringResource(R.string.intents_my_actions, myActions),
                modifier = Modifier.weight(1f),
                color = WarehouseTokens.stockInk,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 22.sp,
            )
            // The chevron is decorative, so it has no content description; the text carries the
            // meaning.
            Icon(
                imageVector = Icons.Outlined.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(Dimens.rcvEntryIcon),
                tint = WarehouseTokens.stockInkSecondary,
            )
        }
    }
}
