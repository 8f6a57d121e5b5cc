/*
 * Draws one tappable row of the assembly order queue from an OrderDto, with optional deadline
 * hours and a claim owner login. QueueCard lays out a fixed-size thumbnail beside a column: a
 * header with the order number and badges, a wrapping row of tag chips, and a one-line summary of
 * city, warehouse and position count. The busy flag changes the row in three ways: it turns off
 * clicks, switches to a neutral flat card and dims the content. Three private helpers draw the
 * small pills, and each sizes its icon the same way so they line up.
 */
package store.denco.assembler.feature.scanhome

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import kotlin.Triple

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.DencoImageMode
import store.denco.assembler.ui.theme.DencoTheme
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Строка очереди заказов на экране сборки.
 *
 * Показывает миниатюру первого товара с фото, номер заказа, шильду срока, шильду занятости,
 * чипы маркетплейса и даты отгрузки, а под ними строку «город · склад · число позиций».
 * Высота строки не ниже [Dimens.cardQueueMinHeight], размер миниатюры — [Dimens.photoQueue].
 */
@Composable
fun QueueCard(
    order: OrderDto,
    /** Заказ занят: строка приглушена и не реагирует на нажатие. */
    busy: Boolean,
    /** Нажатие на свободную строку. */
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    /** Часы до срока комплектации (отрицательное — срок прошёл); null — шильду срока не рисуем.
     *  Шильда появляется только при сроке меньше 3 часов или просрочке. */
    deadlineHoursLeft: Int? = null,
    /** Логин сотрудника, занявшего заказ; null или пустой — показываем общий текст
     *  (`claim_busy_short`). */
    ownerLogin: String? = null,
) {
    // Миниатюра — первое доступное фото среди товаров заказа.
    val imgUrl = order.products.firstNotNullOfOrNull { it.imageUrl ?: it.imageUrlHd }

    // У занятой строки нейтральный фон (surfaceVariant) и плоская тень.
    Card(
        modifier = modifier.fillMaxWidth().clickable(enabled = !busy, onClick = onClick),
        shape = RoundedCornerShape(Dimens.radiusMd),
        colors = if (busy) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                 else CardDefaults.cardColors(),
        elevation = CardDefaults.cardElevation(defaultElevation = if (busy) Dimens.elevFlat else Dimens.elevCard),
    ) {
        // heightIn comes before padding, so the minimum height counts the padding too. The alpha
        // sits on the Row inside the Card, so it dims the content but not the card's own
        // background or shadow.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.cardQueueMinHeight)
                .padding(Dimens.spaceMd)
                // Приглушение всей занятой строки.
                .alpha(if (busy) 0.7f else 1f),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
            verticalAlignment = Alignment.Top,
        ) {
            // imgUrl is null when no product has either URL; that null is passed through
            // unchanged.
            DencoAsyncImage(
                url = imgUrl,
                mode = DencoImageMode.Thumb,
                sizeOverride = Dimens.photoQueue,
            )
            // The weight makes the column take all width left after the fixed-size thumbnail, so
            // the texts below can ellipsize instead of overflowing.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                // Заголовок: номер заказа, рядом шильда срока и, для занятой строки, шильда занятости.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With a null order number, the same prefix resource is formatted with a dash,
                    // so the header layout stays the same. Because the title is weighted, the
                    // badges after it are measured first and keep their width while a long number
                    // gets cut with an ellipsis.
                    Text(
                        text = order.orderNumber?.let { stringResource(R.string.order_number_prefix, it) }
                            ?: stringResource(R.string.order_number_prefix, "—"),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // Both badges may show at once, the deadline one first. UrgencyBadge itself
                    // decides whether to draw anything.
                    UrgencyBadge(deadlineHoursLeft = deadlineHoursLeft)
                    // When the row is not busy, ownerLogin is ignored entirely.
                    if (busy) {
                        ClaimBadge(ownerLogin = ownerLogin)
                    }
                }
                // Теги короткими чипами; FlowRow переносит их на следующую строку, если не хватает ширины.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                ) {
                    // A null or blank marketplace name drops this chip altogether rather than
                    // showing an empty pill.
                    order.marketplaceName?.takeIf { it.isNotBlank() }?.let {
                        InfoChip(
                            icon = Icons.Outlined.Store,
                            text = it,
                            containerColor = MaterialTheme.colorScheme.secondaryContainer,
                            contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
                        )
                    }
                    // The shipment chip is always present: the date string is shown as received,
                    // and a null or blank value falls back to shipment_none.
                    InfoChip(
                        icon = Icons.Outlined.CalendarMonth,
                        text = order.shipmentDate?.takeIf { it.isNotBlank() } ?: stringResource(R.string.shipment_none),
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
                // Город, склад и число позиций одной строкой через « · ».
                val cityPart = order.city?.takeIf { it.isNotBlank() }
                // The warehouse prefix resource is applied only to a non-blank name, so a missing
                // warehouse leaves no dangling label.
                val warehousePart = order.shippingWarehouse?.takeIf { it.isNotBlank() }?.let {
                    stringResource(R.string.warehouse_prefix, it)
                }
                // This counts entries in order.products, the same list the thumbnail is picked
                // from.
                val countPart = stringResource(R.string.positions_count, order.products.size)
                // listOfNotNull drops the missing city and warehouse, and countPart is never null,
                // so the line is never empty. For example, with a city, no warehouse and 3
                // products, it is the city and the positions_count text for 3, joined by one
                // separator.
                val bindingLine = listOfNotNull(cityPart, warehousePart, countPart).joinToString(" · ")
                Text(
                    text = bindingLine,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Шильда срока комплектации:
 *
 * - срок прошёл → красная шильда `urgency_overdue`;
 * - меньше часа → красная шильда `urgency_hours_left`;
 * - от 1 до 3 часов → жёлтая шильда `urgency_hours_left` в тонах `dencoWarning`;
 * - 3 часа и больше или `null` → шильду не рисуем.
 */
@Composable
private fun UrgencyBadge(deadlineHoursLeft: Int?) {
    // Null means no deadline is known, so nothing is composed.
    if (deadlineHoursLeft == null) return
    val extras = DencoTheme.dencoWarning
    // Each branch yields the background, the foreground and the text together. Because the
    // branches are checked in order, each one only sees values that failed the earlier tests.
    val (bg, fg, text) = when {
        // For example, -1 lands here and shows the overdue text with no number.
        deadlineHoursLeft < 0 ->
            Triple(
                MaterialTheme.colorScheme.errorContainer,
                MaterialTheme.colorScheme.error,
                stringResource(R.string.urgency_overdue),
            )
        // Being Int and not negative, the only value reaching here is 0, so the red badge reads
        // the hours_left text formatted with 0.
        deadlineHoursLeft < 1 ->
            Triple(
                MaterialTheme.colorScheme.errorContainer,
                MaterialTheme.colorScheme.error,
                stringResource(R.string.urgency_hours_left, deadlineHoursLeft),
            )
        // Only 1 and 2 reach this branch. A value of 3 falls to else, which returns from the
        // composable, so no Box is drawn.
        deadlineHoursLeft < 3 ->
            Triple(
                extras.warningContainer,
                extras.warning,
                stringResource(R.string.urgency_hours_left, deadlineHoursLeft),
            )
        else -> return // ≥3h — шильду не рисуем.
    }
    // The background is applied before the padding, so the colored pill covers the padded area
    // around the icon and text.
    Box(
        modifier = Modifier
            .background(bg, shape = RoundedCornerShape(Dimens.radiusSm))
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            // The icon is decorative (null description) and takes the same tint as the text. Its
            // size, iconNav minus spacing3, matches the icons in ClaimBadge and InfoChip.
            Icon(
                imageVector = Icons.Outlined.Schedule,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconNav - PrimitiveTokens.spacing3),
                tint = fg,
            )
            Text(
                text = text,
                color = fg,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Шильда занятого заказа в заголовке строки: замок и текст в тонах `dencoWarning`.
 * С логином владельца — `claim_busy_prefix`, без него — `claim_busy_short`.
 */
@Composable
private fun ClaimBadge(ownerLogin: String?) {
    // The claim badge always uses the warning tones, whatever the deadline badge shows beside it.
    val extras = DencoTheme.dencoWarning
    Box(
        modifier = Modifier
            .background(extras.warningContainer, shape = RoundedCornerShape(Dimens.radiusSm))
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            Icon(
                imageVector = Icons.Outlined.Lock,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconNav - PrimitiveTokens.spacing3),
                tint = extras.warning,
            )
            // A blank login is treated like null and gives the short text. With one line and an
            // ellipsis, a long login cannot push the header onto a second line.
            Text(
                text = ownerLogin?.takeIf { it.isNotBlank() }?.let { stringResource(R.string.claim_busy_prefix, it) }
                    ?: stringResource(R.string.claim_busy_short),
                color = extras.warning,
                style = MaterialTheme.typography.labelMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * Компактная пилюля-тег с иконкой и коротким текстом (маркетплейс / дата отгрузки), в одну строку.
 */
@Composable
private fun InfoChip(
    icon: ImageVector,
    text: String,
    containerColor: Color,
    contentColor: Color,
) {
    // The chip is a single Row with the background painted before the padding. Its horizontal
    // padding, spaceSm, is wider than the badges' spaceXs.
    Row(
        modifier = Modifier
            .background(containerColor, shape = RoundedCornerShape(Dimens.radiusSm))
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconNav - PrimitiveTokens.spacing3),
            tint = contentColor,
        )
        // One line with an ellipsis: inside the parent FlowRow, a chip that does not fit moves to
        // the next line first, and is cut only if it is wider than a full line.
        Text(
            text = text,
            color = contentColor,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
