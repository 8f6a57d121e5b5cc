/*
 * Renders an order's header card in Compose from an OrderDto plus collected and total counts.
 * OrderHeader builds a Surface holding a column: a top row of chips drawn by HeaderChip with an
 * optional menu from OrderOverflowMenu, then the order number, then a seller and creation line,
 * then a row with the warehouse line and the counter. Most optional text fields are dropped when
 * null or blank, so their chip or line is left out rather than shown empty. The menu keeps its own
 * open or closed state and reports back to the caller only when its single item is tapped.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Header card for an order: marketplace and shipment-date chips, the order
 * number, seller/creation date and the warehouse · city line, plus the
 * collected/total counter in tabular numerals.
 *
 * If [onProblem] is supplied, an overflow menu with a single item is added to
 * the right of the top row. Pass null to omit the menu.
 */
@Composable
fun OrderHeader(
    order: OrderDto,
    collected: Int,
    total: Int,
    modifier: Modifier = Modifier,
    onProblem: (() -> Unit)? = null,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceXs),
        shape = RoundedCornerShape(Dimens.RadiusMd),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = Dimens.ElevCard,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // The weight gives the chips whatever width the menu button leaves free, so extra
                // chips wrap onto a new line instead of pushing the button out of the row.
                FlowRow(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                ) {
                    // takeIf turns a blank name into null, so a whitespace-only marketplace name
                    // shows no chip; the shipment date below follows the same rule.
                    order.marketplaceName?.takeIf { it.isNotBlank() }?.let { mp ->
                        HeaderChip(
                            Icons.Outlined.Store,
                            mp,
                            MaterialTheme.colorScheme.secondaryContainer,
                            MaterialTheme.colorScheme.onSecondaryContainer,
                        )
                    }
                    order.shipmentDate?.takeIf { it.isNotBlank() }?.let { date ->
                        HeaderChip(
                            Icons.Outlined.CalendarMonth,
                            date,
                            MaterialTheme.colorScheme.primaryContainer,
                            MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                    }
                }
                // The menu is composed only when a handler is passed, so without one the top row
                // holds only the chips.
                if (onProblem != null) {
                    OrderOverflowMenu(onProblem = onProblem)
                }
            }

            // A null number still shows the prefix filled with a dash, so the title line is always
            // present; a blank number is not filtered and is passed to the prefix as it is.
            Text(
                text = order.orderNumber
                    ?.let { stringResource(R.string.order_number_prefix, it) }
                    ?: stringResource(R.string.order_number_prefix, "—"),
                style = MaterialTheme.typography.titleLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )

            // The line is built from the non-blank parts only. For example, seller "Shop" with a
            // null creation date gives just "Shop" with no separator, and two missing parts give
            // an empty string, so the Text below is skipped.
            val sub = listOfNotNull(
                order.sellerName?.takeIf { it.isNotBlank() },
                order.createdOn?.takeIf { it.isNotBlank() },
            ).joinToString(" · ")
            if (sub.isNotEmpty()) {
                Text(
                    sub,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Unlike the seller line, this Text is emitted even when both parts are blank, and
                // SpaceBetween then keeps the counter at the row's far end.
                val warehouse = listOfNotNull(
                    order.shippingWarehouse?.takeIf { it.isNotBlank() },
                    order.city?.takeIf { it.isNotBlank() },
                ).joinToString(" · ")
                Text(
                    warehouse,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.W600,
                    color = MaterialTheme.colorScheme.primary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(end = Dimens.SpaceSm),
                )
                // Both numbers are printed verbatim: collected is not clamped to total, so 13 and
                // 12 display as "13 / 12".
                Text(
                    text = "$collected / $total",
                    style = tnum(MaterialTheme.typography.titleMedium),
                    fontWeight = FontWeight.W600,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}

/**
 * Holds the expanded flag in remember, so opening and closing the menu stays inside this
 * composable and the caller only supplies the action.
 */
@Composable
private fun OrderOverflowMenu(onProblem: () -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    IconButton(onClick = { expanded = true }) {
        Icon(
            Icons.Filled.MoreVert,
            contentDescription = stringResource(R.string.cd_more_actions),
        )
    }
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false },
    ) {
        // expanded is reset before the callback, so the menu closes on every selection and
        // onProblem runs once per tap.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.btn_handle_problem)) },
            leadingIcon = { Icon(Icons.Filled.ReportProblem, contentDescription = null) },
            onClick = {
                expanded = false
                onProblem()
            },
        )
    }
}

/**
 * Draws a rounded pill with an icon and a single-line bold label, both tinted with fg over bg; the
 * icon has a null content description, so only the text is announced.
 */
@Composable
private fun HeaderChip(icon: ImageVector, text: String, bg: Color, fg: Color) {
    Row(
        modifier = Modifier
            .background(bg, RoundedCornerShape(Dimens.RadiusSm))
            .padding(horizontal = Dimens.SpaceSm, vertical = Dimens.SpaceXxs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
    ) {
        // The icon is sized from a spacing token, which keeps it in step with the chip's padding
        // scale.
        Icon(icon, contentDescription = null, tint = fg, modifier = Modifier.size(PrimitiveTokens.spacing4))
        Text(
            text,
            style = MaterialTheme.typography.labelLarge,
            color = fg,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            fontWeight = FontWeight.W600,
        )
    }
}
