/*
 * Compose screens for picking by place. The first screen waits for a place address scan. It can
 * show a mode toggle at the top and, at normal font sizes, tiles with example codes. The second
 * screen shows what is in a cart. PlaceCartView takes a CartContentsDto and draws a header
 * followed by one CartOrderCard per order. Each card lists its items, and each item gets a
 * CartWhoLine built from the optional fields placedByName, placedAt and fromPlaceCode. None of
 * these functions keeps state of its own; the only remembered value is the prompt's scroll state.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.ViewInAr
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.core.hhmmLabel
import store.denco.assembler.data.net.dto.CartContentsDto
import store.denco.assembler.data.net.dto.CartItemDto
import store.denco.assembler.data.net.dto.CartOrderDto
import store.denco.assembler.ui.component.EmptyView
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Сколько последних символов кода места показывать в строке «из {place}» позиции коробки. */
private const val CART_FROM_PLACE_TAIL = 4

/** Тестовый тег сегмент-контрола «Список/Место». */
const val PICK_MODE_TOGGLE_TAG: String = "pick_mode_toggle"

/**
 * Ожидание скана адреса места. При наличии [onListMode] сверху — сегмент-тумблер «Список|Место».
 */
@Composable
fun PlaceScanPrompt(
    onListMode: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The outer column stacks the optional toggle above the prompt block, so the toggle stays at
    // the top while the rest fills the space below it.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When the caller passes no onListMode, no toggle is drawn and only the prompt shows.
        onListMode?.let { PickModeToggle(it) }
        // weight(1f) gives this column all the height left after the toggle. Arrangement.Center
        // centres the prompt in that space when it fits. verticalScroll lets large text scroll
        // instead of being cut off.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceLg),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon only decorates; the two texts below carry the meaning, so
            // contentDescription is null.
            Icon(
                imageVector = Icons.Filled.QrCodeScanner,
                contentDescription = null,
                tint = WarehouseTokens.stockAccent,
                modifier = Modifier.size(Dimens.iconScanPrompt),
            )
            Text(
                stringResource(R.string.pick_place_hint_scan_place),
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.W700),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = Dimens.spaceMd),
            )
            Text(
                stringResource(R.string.pick_place_scan_place_hint),
                style = MaterialTheme.typography.bodyLarge,
                color = WarehouseTokens.stockInkSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = Dimens.spaceXs),
            )
            // Примеры кодов — только при обычном масштабе шрифта.
            if (LocalConfiguration.current.fontScale < 1.3f) {
                // The comparison is strict. A fontScale of 1.0 or 1.29 shows the examples, while
                // 1.3 and above hide them so the headline and hint keep their room.
                PlaceScanExamples(modifier = Modifier.padding(top = Dimens.spaceLg))
            }
        }
    }
}

/**
 * Плитки-примеры кодов мест (ряд, ячейка, паллета, коробка), по две в строке.
 */
@Composable
private fun PlaceScanExamples(modifier: Modifier = Modifier) {
    // The labels come from resources, but the codes are fixed sample strings. List order decides
    // grid position: the first two tiles form the top row and the last two the bottom row.
    val tiles = listOf(
        ExampleTile(Icons.Outlined.Warehouse, stringResource(R.string.pick_place_rack_word), "18"),
        ExampleTile(Icons.Outlined.GridView, stringResource(R.string.stk_kind_cell), "18.3.2"),
        ExampleTile(Icons.Outlined.ViewInAr, stringResource(R.string.rcvb_own_pallet_word), "P…1350"),
        ExampleTile(Icons.Outlined.Inventory2, stringResource(R.string.rcvb_own_box_word), "B…1036"),
    )
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        // chunked(2) turns the four tiles into two rows of two. If the count were odd, the last
        // row would hold one tile, and weight(1f) would stretch it across the full width.
        tiles.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            ) {
                // Each tile takes weight(1f), so the tiles in a row split the width equally.
                // heightIn sets a shared minimum height so neighbouring tiles line up.
                row.forEach { tile ->
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = Dimens.placeExampleTile)
                            .background(
                                MaterialTheme.colorScheme.surface,
                                MaterialTheme.shapes.medium,
                            )
                            .padding(Dimens.spaceXs),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            tile.icon,
                            contentDescription = null,
                            tint = WarehouseTokens.stockAccent,
                            modifier = Modifier.size(Dimens.iconInline),
                        )
                        // Label over code. Both are single-line so a tile does not grow taller
                        // when its text is long.
                        Column {
                            Text(
                                tile.label,
                                style = MaterialTheme.typography.labelMedium,
                                color = WarehouseTokens.stockInkSecondary,
                                maxLines = 1,
                            )
                            // Код в одну строку, лишнее обрезается.
                            Text(
                                tile.code,
                                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.W600).tnum(),
                                maxLines = 1,
                                overflow = TextOverflow.Clip,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Сегмент-контрол «Список|Место»: выбранный сегмент «Место» на белой плашке, «Список»
 * переключает в режим списка через [onListMode].
 */
@Composable
private fun PickModeToggle(onListMode: () -> Unit) {
    // The first padding sits outside the background and acts as a margin. The second padding sits
    // inside it, leaving a thin band of container colour around the white selected segment.
    Row(
        modifier = Modifier
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs)
            .fillMaxWidth()
            .background(WarehouseTokens.stockIdleContainer, MaterialTheme.shapes.medium)
            .padding(Dimens.spaceXxs)
            // Два сегмента — одна группа выбора для доступности.
            .selectableGroup()
            .testTag(PICK_MODE_TOGGLE_TAG),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // On this screen the "List" segment is never the selected one; tapping it hands control to
        // the caller through onListMode.
        PickModeSegment(
            stringResource(R.string.pick_mode_list),
            selected = false,
            onClick = onListMode,
        )
        // "Place" is always selected here because this screen is the place mode, so its click does
        // nothing.
        PickModeSegment(
            stringResource(R.string.pick_mode_place),
            selected = true,
            onClick = {},
        )
    }
}

/**
 * The RowScope receiver is what allows weight(1f), which gives both segments equal width. The
 * selected segment gets a white background, W700 weight and the primary ink; the other is
 * transparent with W600 and secondary ink. clip comes before background and selectable, so the
 * fill and the click ripple follow the rounded shape.
 */
@Composable
private fun RowScope.PickModeSegment(label: String, selected: Boolean, onClick: () -> Unit) {
    // selectable с ролью Tab: доступность читает состояние выбора сегмента.
    Box(
        modifier = Modifier
            .weight(1f)
            .heightIn(min = Dimens.targetMin)
            .clip(MaterialTheme.shapes.small)
            .background(
                if (selected) Color.White
                else Color.Transparent,
            )
            .selectable(selected = selected, onClick = onClick, role = Role.Tab),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = if (selected) FontWeight.W700 else FontWeight.W600,
            ),
            color = if (selected) WarehouseTokens.stockInk else WarehouseTokens.stockInkSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Содержимое коробки: код, сводка «N заказов, M шт.» и карточки заказов с позициями.
 * Пустая коробка — [EmptyView].
 */
@Composable
fun PlaceCartView(cart: CartContentsDto, modifier: Modifier = Modifier) {
    // A cart with no orders shows EmptyView, with the cart code inserted into the title, and
    // returns early so the list below is never built.
    if (cart.orders.isEmpty()) {
        EmptyView(
            null,
            modifier,
            stringResource(R.string.pick_cart_empty_title, cart.code),
            stringResource(R.string.pick_cart_empty_detail),
        )
        return
    }
    // The first lazy item is the header block; after it comes one item per order, spaced evenly
    // with spaceSm.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        item {
            Column {
                // A pill badge with the cart icon and the code in tabular digits, drawn in accent
                // colours on a subtle accent background.
                Row(
                    modifier = Modifier
                        // Значок-плашка коробки.
                        .clip(CircleShape)
                        .background(WarehouseTokens.stockAccentSubtle)
                        .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
                ) {
                    Icon(Icons.Filled.ShoppingCart, contentDescription = null, tint = WarehouseTokens.stockAccent)
                    Text(
                        cart.code,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W700).tnum(),
                        color = WarehouseTokens.stockAccent,
                        modifier = Modifier.padding(start = Dimens.spaceXxs),
                    )
                }
                // The plural resource uses ordersCount twice: once to pick the plural form and
                // once as the number shown. That phrase and cart.qty then fill pick_racks_meta.
                // Both numbers come from the DTO fields and are not counted from the orders list.
                Text(
                    stringResource(
                        R.string.pick_racks_meta,
                        pluralStringResource(R.plurals.pick_place_summary_orders, cart.ordersCount, cart.ordersCount),
                        cart.qty,
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = WarehouseTokens.stockInkSecondary,
                    modifier = Modifier.padding(top = Dimens.spaceXxs),
                )
            }
        }
        // orderId serves as the lazy key so each card keeps its identity when the list updates.
        // LazyColumn requires keys to be unique, so every orderId in a cart must differ.
        items(cart.orders, key = { it.orderId }) { order -> CartOrderCard(order) }
    }
}

/**
 * One order card: externalId on a single clipped line, then a product line and a who-line for each
 * item. Items render in DTO order, inside a plain Column that is not lazy.
 */
@Composable
internal fun CartOrderCard(order: CartOrderDto) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(WarehouseTokens.stockIdleContainer, MaterialTheme.shapes.medium)
            .padding(Dimens.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        Text(
            order.externalId,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W700).tnum(),
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
        // A null productName becomes an empty string, so the line still shows the separator and
        // quantity, for example " · 3 шт". Up to two lines are shown before the text is cut.
        order.items.forEach { item ->
            Text(
                "${item.productName ?: ""} · ${item.qty} шт",
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Clip,
            )
            // Кто, когда и откуда положил позицию; без данных строка не показывается.
            CartWhoLine(item)
        }
    }
}

/** Строка позиции в коробке: кто положил / когда / с какого места. */
@Composable
private fun CartWhoLine(line: CartItemDto) {
    // Both a null name and a blank name are treated as absent, so whitespace-only names never
    // reach the line.
    val who = line.placedByName?.takeIf { it.isNotBlank() }
    // The result goes into listOfNotNull below, so a null label is skipped just like a missing
    // name.
    val at = hhmmLabel(line.placedAt)
    // Показывается хвост кода места: различаются последние символы.
    val stack = line.fromPlaceCode?.let { stringResource(R.string.pick_cart_from_place, "…${it.takeLast(CART_FROM_PLACE_TAIL)}") }
    // Missing parts drop out and the rest keep their order: name, time, place. Example: no name, a
    // time label of "14:05" and fromPlaceCode "P001350". takeLast(4) gives "1350", and the line
    // reads "14:05 · " followed by the from-place string with "…1350". A code shorter than four
    // characters is shown whole after the ellipsis.
    val trail = listOfNotNull(who, at, stack)
    // With no name, no time and no place, nothing is drawn at all, not even the icon.
    if (trail.isEmpty()) return
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        Icon(
            Icons.Filled.Person,
            // Рядом — текст с именем и временем; иконка декоративна.
            contentDescription = null,
            tint = WarehouseTokens.stockInkSecondary,
            modifier = Modifier.size(Dimens.iconSmall),
        )
        // The parts are joined with " · ". The text has no maxLines limit, so a long line wraps
        // instead of being cut.
        Text(
            trail.joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = WarehouseTokens.stockInkSecondary,
        )
    }
}
