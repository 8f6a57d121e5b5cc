/*
 * Draws a narrow, full-height rail with one square thumbnail per order. Tapping a thumbnail passes
 * that order's databaseId to onSelect, and a long press opens a small popup with the order number
 * and shipment date. AssemblyRail keeps no selection state of its own: it compares each order's id
 * with activeOrderId to decide which thumb gets a border. Each RailThumb tracks its own tooltip
 * visibility, and tooltipPositionProvider places the popup.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/** Collapsed vertical thumbnail rail. Tap a thumb → focus that order. */
@Composable
fun AssemblyRail(
    orders: List<OrderDto>,
    activeOrderId: Int?,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The width is fixed to the collapsed rail width and the height fills the parent, so thumbs
    // scroll inside the rail rather than widening it.
    Surface(modifier = modifier.width(Dimens.railCollapsedWidth).fillMaxHeight(), color = MaterialTheme.colorScheme.surfaceContainer) {
        LazyColumn(
            modifier = Modifier.padding(vertical = Dimens.spaceXs),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Items are keyed by databaseId, so each thumb's remembered tooltip state stays with
            // its order when the list changes order; these ids must be unique within orders, since
            // LazyColumn rejects duplicate keys.
            items(orders, key = { it.databaseId }) { dto ->
                RailThumb(dto = dto, selected = dto.databaseId == activeOrderId, onSelect = { onSelect(dto.databaseId) })
            }
        }
    }
}

/**
 * Rail thumb with a tooltip on long-press; tap focuses the order.
 * The tooltip shows the order number and shipment date.
 */
@Composable
private fun RailThumb(dto: OrderDto, selected: Boolean, onSelect: () -> Unit) {
    // Each thumb keeps its own flag. A long press sets it, and only the popup's dismiss request
    // clears it.
    var tipVisible by remember { mutableStateOf(false) }
    // The thumb shows the image of the first product whose imageUrl is neither null nor blank; if
    // no product has one, photo is null.
    val photo = dto.products.firstOrNull { !it.imageUrl.isNullOrBlank() }?.imageUrl
    Box(contentAlignment = Alignment.TopStart) {
        // The border is added only for the selected thumb. Because it comes after the clip, it
        // follows the same rounded shape.
        Box(
            Modifier
                .size(Dimens.checkAffordance)
                .clip(RoundedCornerShape(Dimens.radiusPhoto))
                .then(if (selected) Modifier.border(PrimitiveTokens.spacing05, MaterialTheme.colorScheme.primary, RoundedCornerShape(Dimens.radiusPhoto)) else Modifier)
                // Long-press → tooltip; tap → focus.
                .pointerInput(dto.databaseId) {
                    // The detector is keyed on databaseId, so it restarts when this thumb is bound
                    // to a different order.
                    detectTapGestures(onLongPress = { tipVisible = true }, onTap = { onSelect() })
                },
            contentAlignment = Alignment.Center,
        ) {
            DencoAsyncImage(photo, Modifier.matchParentSize(), mode = DencoImageMode.Thumb, sizeOverride = Dimens.checkAffordance)
        }
        if (tipVisible) {
            // The popup is composed only while tipVisible is true, and onDismissRequest hides it
            // again.
            Popup(
                popupPositionProvider = tooltipPositionProvider(),
                onDismissRequest = { tipVisible = false },
            ) {
                Surface(shape = RoundedCornerShape(Dimens.radiusSm), color = MaterialTheme.colorScheme.inverseSurface, tonalElevation = Dimens.elevSheet) {
                    Column(Modifier.padding(Dimens.spaceSm)) {
                        // If orderNumber is null, the generic rail label is shown instead of the
                        // prefixed number.
                        Text(dto.orderNumber?.let { stringResource(R.string.order_number_prefix, it) } ?: stringResource(R.string.cd_order_rail), color = MaterialTheme.colorScheme.inverseOnSurface, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.W600, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The shipment line is left out entirely when the date is null or blank.
                        dto.shipmentDate?.takeIf { it.isNotBlank() }?.let { Text(stringResource(R.string.shipment_prefix, it), color = MaterialTheme.colorScheme.inverseOnSurface, style = MaterialTheme.typography.labelSmall) }
                    }
                }
            }
        }
    }
}

/** Places the tooltip to the right of the anchor, kept inside the window. */
private fun tooltipPositionProvider(): PopupPositionProvider = object : PopupPositionProvider {
    override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset {
        // The popup starts 8 px right of the anchor and is pulled left so it stays inside the
        // window. For example, with anchor right 120, window width 400 and popup width 300, 128 is
        // capped to 100; a popup wider than the window is clamped to 0. layoutDirection is
        // ignored, so the popup always opens to the right.
        val x = (anchorBounds.right + 8).coerceAtMost(windowSize.width - popupContentSize.width).coerceAtLeast(0)
        // The top edges line up, and only the top is clamped to the window.
        val y = anchorBounds.top.coerceAtLeast(0)
        return IntOffset(x, y)
    }
}
