/*
 * Renders one order of a queue as a clickable card with a thumbnail, the order number, a metadata
 * line, a progress summary and, for canceled orders, a warning badge. OrderQueueCard derives the
 * counts and the thumbnail from order.products on each composition, then lays them out. The caller
 * owns the selection state and the click action, and the card shows selected only through colour,
 * elevation and a leading stripe.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.ui.theme.DencoTheme
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Карточка елемента черги замовлень.
 * Показує: номер, маркетплейс, дату, кількість позицій, прогрес.
 */
@Composable
fun OrderQueueCard(
    order: OrderDto,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The three counts are independent, so a product that is assembled, packed and shipped adds
    // one to each. For example, 4 products with 3 assembled, 2 packed and 0 shipped pass 4, 3, 2,
    // 0 to the summary.
    val assembledCount = order.products.count { it.assembled }
    val packedCount = order.products.count { it.packed }
    val shippedCount = order.products.count { it.shipped }
    // isCanceled is nullable, so null and false both count as not canceled.
    val isCanceled = order.isCanceled == true

    // Uses the image of the first product whose URL is neither null nor blank. With no such
    // product, thumbUrl is null and that null goes straight to DencoAsyncImage.
    val thumbUrl = order.products.firstOrNull { !it.imageUrl.isNullOrBlank() }?.imageUrl

    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(Dimens.radiusMd),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) {
                // The same selected flag picks both the container colour and the elevation.
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surface
            },
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (selected) Dimens.elevCardSelected else Dimens.elevCard,
        ),
    ) {
        // IntrinsicSize.Min gives the row a definite height from its content, never below
        // cardQueueMinHeight, so the stripe's fillMaxHeight spans exactly that height. alpha dims
        // everything in a canceled card to 70%.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.cardQueueMinHeight)
                .height(IntrinsicSize.Min)
                .alpha(if (isCanceled) 0.7f else 1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The stripe exists only when selected, so on selection the inner content moves right
            // by the width of spacing1.
            if (selected) {
                Box(
                    modifier = Modifier
                        .width(PrimitiveTokens.spacing1)
                        .fillMaxHeight()
                        .background(MaterialTheme.colorScheme.primary),
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Dimens.spaceMd),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DencoAsyncImage(
                    url = thumbUrl,
                    mode = DencoImageMode.Thumb,
                )

                // Weight 1 gives this column all the width left after the thumbnail and badge,
                // which keeps the badge at the end. The metadata line drops null fields before
                // joining, so marketplace "A", no city and date "D" give "A · D".
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                ) {
                    // A missing order number is shown as a dash.
                    Text(
                        text = order.orderNumber ?: "—",
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )

                    // Мітка маркетплейсу + дата + місто
                    Text(
                        text = listOfNotNull(order.marketplaceName, order.city, order.shipmentDate).joinToString(" · "),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )

                    // Прогрес
                    Text(
                        text = stringResource(
                            R.string.shell_order_queue_summary,
                            order.products.size,
                            assembledCount,
                            packedCount,
                            shippedCount,
                        ),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                // Бейдж "Скасований"
                if (isCanceled) {
                    // The badge takes the theme's warning pair: warningContainer for the fill and
                    // warning for the text.
                    StatusBadge(
                        text = stringResource(R.string.shell_order_canceled_badge),
                        container = DencoTheme.dencoWarning.warningContainer,
                        content = DencoTheme.dencoWarning.warning,
                    )
                }
            }
        }
    }
}

/**
 * Draws text on a rounded coloured pill. The background comes before the padding in the modifier
 * chain, so the fill also covers the padded area.
 */
@Composable
private fun StatusBadge(
    text: String,
    container: Color,
    content: Color,
) {
    Box(
        modifier = Modifier
            .background(container, RoundedCornerShape(Dimens.radiusSm))
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = content,
        )
    }
}
