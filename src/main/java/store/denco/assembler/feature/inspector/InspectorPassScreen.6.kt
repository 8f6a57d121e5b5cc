package store.denco.assembler.feature.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.component.placecard.CardGroup
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Full-screen scrim with a bottom card holding the title and the grouped pass actions.
@Composable
private fun PassMoreSheet(
    node: PassNode,
    items: List<PassAction>,
    onPick: (PassAction) -> Unit,
    onClose: () -> Unit,
) {
    // The outer Box layers its children in declaration order, so the scrim is drawn first and the
    // card is stacked above it; swapping them would hide the card under the scrim.
    Box(
        Modifier
            .fillMaxSize()
            .testTag("inspector_pass_more"),
        contentAlignment = Alignment.TopStart,
    ) {
        // scrim — tap closes
        val scrimSrc = remember { MutableInteractionSource() }
        // The scrim covers the whole screen at 36% of the theme scrim colour, and a tap anywhere
        // outside the card calls onClose; indication is null, so no ripple appears.
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.36f))
                .clickable(interactionSource = scrimSrc, indication = null, onClick = onClose),
        )
        // The card needs its own remembered interaction source so its empty clickable can consume
        // taps without showing a ripple, and the same source survives recomposition.
        val cardSrc = remember { MutableInteractionSource() }
        // The card is pinned to the bottom edge at full width, and only its top corners are
        // rounded.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    WarehouseTokens.stockGround,
                    RoundedCornerShape(
                        topStart = PrimitiveTokens.radiusPrimitiveXl,
                        topEnd = PrimitiveTokens.radiusPrimitiveXl,
                    ),
                )
                // swallows taps on the card so they don't reach the scrim
                .clickable(interactionSource = cardSrc, indication = null) {}
                .padding(top = Dimens.spaceXs, bottom = Dimens.spaceSm),
        ) {
            // This small bar is purely decorative; no drag gesture is attached to it.
            Box(
                Modifier.align(Alignment.CenterHorizontally)
                    .size(width = PrimitiveTokens.spacing8, height = PrimitiveTokens.spacing1)
                    .background(WarehouseTokens.stockBorder, RoundedCornerShape(Dimens.radiusFull)),
            )
            // A Pallet level picks the pallet word, and every other level falls back to the box
            // word; it is lowercased to sit inside the title.
            val word = stringResource(
                if (node.level == PassLevel.Pallet) {
                    R.string.rcvb_own_pallet_word
                } else {
                    R.string.rcvb_own_box_word
                },
            )
                .lowercase()
            // The title argument joins the word with an ellipsis and the code's last four
            // characters, so "ABC123456" gives "…3456"; a code shorter than four characters is
            // shown whole.
            Text(
                stringResource(R.string.inspector_more_title, "$word …${node.code.takeLast(4)}"),
                Modifier.padding(horizontal = PlaceCard.headerEnd, vertical = Dimens.spaceXs),
                color = WarehouseTokens.stockInkSecondary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Long action lists scroll inside the card, while the card itself stays anchored at
            // the bottom.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Each item is rendered, and onPick is wired up, inside passMoreCardGroupContent.
                CardGroup { passMoreCardGroupContent(items, onPick, node) }
            }
        }
    }
}
