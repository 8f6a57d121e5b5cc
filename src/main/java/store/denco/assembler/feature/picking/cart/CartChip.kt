/*
 * Renders a tappable pill that shows which cart picks go into. A non-null code shows a cart icon
 * and the code in accent colors, while null shows a hand icon and a localized "none" label in idle
 * colors. The single hasCart flag, derived from code, picks the background, padding, icon, tint,
 * font weight and text color. Tapping anywhere on the chip invokes onClear.
 */
package store.denco.assembler.feature.picking.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PanTool
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Fixed text size of the chip label, independent of the typography scale. */
private val CHIP_TEXT_SIZE = 16.sp

/**
 * CartChip — shows which cart (or none) the picks go into.
 * With a code: shopping-cart icon + code in the accent colors; without one: pan-tool icon +
 * "none" label in the idle colors. Tapping the chip calls [onClear].
 */
@Composable
fun CartChip(
    code: String?,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The screen-reader text embeds the code when one is present, so code "T-05" is formatted into
    // the set string; null falls back to the fixed none string.
    val chipA11y = if (code != null) {
        stringResource(R.string.pick_cart_chip_a11y_set, code)
    } else {
        stringResource(R.string.pick_cart_chip_a11y_none)
    }
    val hasCart = code != null
    // Null code falls back to the localized "none" text, so the Text never renders empty for a
    // missing cart.
    val label = code ?: stringResource(R.string.pick_cart_chip_none)
    val clearLabel = stringResource(R.string.pick_cart_chip_clear_a11y)
    // sizeIn with targetMin comes first so the chip is never smaller than the minimum target. clip
    // precedes background and clickable so both the fill and the ripple stay inside the circle.
    // Padding follows clickable, so the padded area remains tappable.
    val outerModifier = modifier
        .sizeIn(
            minWidth = Dimens.targetMin,
            minHeight = Dimens.targetMin,
        )
        .clip(CircleShape)
        .background(
            if (hasCart) WarehouseTokens.stockAccentSubtle
            else WarehouseTokens.stockIdleContainer,
        )
        .clickable(onClickLabel = clearLabel, onClick = onClear)
        .height(Dimens.cartChipVisible)
        .padding(
            start = if (hasCart) Dimens.cartChipPadStartSet else Dimens.cartChipPadStartNone,
            end = if (hasCart) Dimens.cartChipPadEndSet else Dimens.cartChipPadEndNone,
        )
        .semantics(mergeDescendants = false) {
            // The chip-level description comes from chipA11y, which reports cart state. The click
            // label above separately describes the clear action.
            contentDescription = chipA11y
        }
    Row(
        modifier = outerModifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and tint both follow hasCart, so the glyph always matches the label colour.
        val icon = if (hasCart) Icons.Filled.ShoppingCart else Icons.Filled.PanTool
        val tint = if (hasCart) WarehouseTokens.stockAccent else WarehouseTokens.stockInk
        // The null description leaves the state to the chip semantics. Only max bounds are given,
        // so the icon is capped at iconInline without a forced minimum.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.sizeIn(
                maxWidth = Dimens.iconInline,
                maxHeight = Dimens.iconInline,
            ),
            tint = tint,
        )
        // A single line keeps codes such as T-105 unwrapped. The heavier W700 weight marks an
        // assigned cart, and tnum is applied after copy, so it works on the fixed size and weight.
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge
                .copy(
                    fontSize = CHIP_TEXT_SIZE,
                    fontWeight = if (hasCart) FontWeight.W700 else FontWeight.W600,
                )
                .tnum(),
            color = if (hasCart) WarehouseTokens.stockAccent
            else WarehouseTokens.stockInk,
            maxLines = 1,
        )
    }
}
