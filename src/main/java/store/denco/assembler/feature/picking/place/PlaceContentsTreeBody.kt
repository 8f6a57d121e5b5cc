/*
 * Turns the placement screen's UiState into LazyColumn rows for tree mode and draws those rows.
 * placeTreeItems picks one of four layouts: a nothing-here placeholder with nearby places, a
 * collapsed all-taken summary, a box route, or the current node's children with their positions.
 * After the route or the children come the node's own positions and an idle-places header. Each
 * position goes through placeTreeProductItems, which looks up its row state by a composite id that
 * is also the list key and the value passed to the tap callback. The composables below draw node
 * headers, cell summary rows and per-order lines, helped by functions that bold order numbers and
 * cut HH:mm out of timestamps.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.Assignment
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.outlined.ViewInAr
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceTreeProductDto
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Number of trailing characters of a node code shown in the node header; unlike the two constants
 * below it is not private, so other files can use it.
 */
const val NODE_TAIL_LEN = 4

/**
 * Start and end indices of HH:mm inside an ISO timestamp of the form yyyy-MM-ddTHH:mm..., used by
 * hhmm; the end is exclusive, so the slice is five characters long.
 */
private const val HHMM_START = 11

private const val HHMM_END = 16

/**
 * Тело экрана размещения в режиме дерева: узлы, позиции назначения под ними,
 * маршрут по коробам и свободные места.
 */
fun LazyListScope.placeTreeItems(
    state: UiState,
    onOpenChild: (PlaceNodeDto) -> Unit,
    onRowTap: (String) -> Unit,
    onTake: (String) -> Unit,
    onTakeRest: (String) -> Unit,
    onUndo: (String) -> Unit,
    doneExpanded: Boolean = false,
    onToggleDone: () -> Unit = {},
    onSelectBox: (PlaceNodeDto) -> Unit = onOpenChild,
) {
    // Without a loaded tree nothing is emitted at all, not even a placeholder.
    val node = state.tree ?: return

    // Empty demand means nothing under this node needs taking; the placeholder plus nearby places
    // replaces the whole body, and the early return skips everything below.
    if (state.demand.isEmpty()) {
        item(key = "tree_nothing") {
            PickTaskPlaceholder(
                text = stringResource(R.string.pick_place_nothing_under_node),
                icon = Icons.Outlined.SearchOff,
                modifier = Modifier.padding(top = Dimens.spaceMd),
            )
        }
        this.placeNearbyItems(state, onOpenChild)
        return
    }

    // Once everything is taken the list collapses to two items unless the done block is expanded;
    // with doneExpanded true the code falls through and renders the full tree as usual.
    if (state.allTaken && !doneExpanded) {
        item(key = "tree_done_next") {
            PickTaskPlaceholder(
                text = stringResource(R.string.pick_place_all_taken_next_order),
                icon = Icons.Outlined.Assignment,
                modifier = Modifier.padding(top = Dimens.spaceMd),
            )
        }
        item(key = "tree_done_collapsed") {
            // Количество — из summary.qty; без сводки — сумма закрытых строк.
            val stockDone = state.summary?.qty ?: state.demand.sumOf { it.closedQty ?: 0 }
            PlaceDoneCollapsedRow(stockDone, onToggleDone)
        }
        return
    }

    // Есть маршрут по коробам — рисуем его вместо дочерних узлов.
    val box = state.boxRoute()
    if (box.isNotEmpty()) {
        // The active box is resolved from the route and only its id is passed on, so the route
        // rows can mark it; a null result passes a null id.
        val activeBit = state.effectiveActiveBox(box)
        this.placeBoxRouteItems(state, box, activeBit?.id, onSelectBox)
    } else {
        // Короба и паллеты — заголовок и их позиции; прочие узлы — строка-сводка.
        for (child in node.children) {
            // Children are split by kind: handling units expand inline into a header plus their
            // positions, while any other kind becomes one tappable summary row that opens the
            // child.
            if (child.kind == "handling_unit") {
                // Item keys must be unique across the LazyColumn; the node_ prefix keeps header
                // keys apart from position keys, which start with tree:.
                item(key = "node_${child.id}") {
                    // remember keyed on the callback and the child keeps the same click lambda
                    // between recompositions, so the header is not handed a new function each
                    // time.
                    PlaceTreeNodeHeader(child, child.isFullyClosed(state), remember(onOpenChild, child) { { onOpenChild(child) } })
                }
                for (product in child.products) {
                    placeTreeProductItems(state, child, product, onRowTap)
                }
                // Deeper nesting under a box is not expanded here; only a header with the count of
                // its children is shown.
                if (child.children.isNotEmpty()) {
                    item(key = "node_${child.id}_deeper") {
                        PlaceBlockHeader(stringResource(R.string.pick_place_plain_header, child.children.size), false)
                    }
                }
            } else {
                item(key = "node_${child.id}") {
                    PlaceLocationSummaryRow(child, remember(onOpenChild, child) { { onOpenChild(child) } })
                }
            }
        }
    }
    // Позиции, лежащие на самом узле.
    if (node.products.isNotEmpty() && node.kind != "handling_unit") {
        item(key = "tree_no_box_caption") {
            PlaceBlockHeader(stringResource(R.string.pick_place_no_box_own_plain), false)
        }
    }
    // Own positions are emitted in every layout that reaches this point, with or without a box
    // route, always after the children.
    for (product in node.products) {
        placeTreeProductItems(state, node, product, onRowTap)
    }

    // Свободные короба и ячейки — только когда нет маршрута по коробам.
    val freeTotal = (state.summary?.idleBoxes ?: 0) + (state.summary?.idleCells ?: 0)
    if (freeTotal > 0 && box.isEmpty()) {
        item(key = "tree_idle") {
            PlaceBlockHeader(stringResource(R.string.pick_place_plain_header, freeTotal), false)
        }
    }
}

/**
 * Позиция узла: строка товара, заказы под ней (пока позиция не закрыта нами)
 * и число других коробов с этим товаром.
 */
private fun LazyListScope.placeTreeProductItems(
    state: UiState,
    node: PlaceNodeDto,
    product: PlaceTreeProductDto,
    onRowTap: (String) -> Unit,
) {
    // The same id serves as the list key, the row lookup, the cursor check, the picked count and
    // the tap argument; for example node 7, sku 42, owner 3 gives tree:7:42:3.
    val id = "tree:${node.id}:${product.skuId}:${product.ownerTenantId}"
    // Products without a row in the state are skipped, together with their orders and other-boxes
    // lines.
    val row = state.rowOf(id) ?: return
    // Positions lying directly on a node that is not a box are drawn as standalone rows.
    val standalone = node.kind != "handling_unit"
    item(key = id) {
        // The row is highlighted when its id equals the cursor, and shows the quantity picked so
        // far under the same id.
        PlaceTreeProductRow(
            row, id == state.cursorId, state.pickedOf(id),
            standalone,
            remember(onRowTap, id) { { onRowTap(id) } },
        )
    }
    // Orders stay visible while the position is open (closedQty is null) or after another user
    // closed it; once this user closes it, they are hidden.
    if (row.closedQty == null || row.closedByOther) {
        item(key = "${id}_orders") { PlaceTreeOrdersRow(ordersView(product, row, state.pickedOf(id))) }
    }
    // Shows how many other boxes hold this product; zero or less emits nothing.
    if (product.otherBoxes > 0) {
        item(key = "${id}_other") {
            Text(
                stringResource(R.string.pick_place_other_boxes, product.otherBoxes),
                color = WarehouseTokens.stockInkSecondary,
                style = MaterialTheme.typography.bodySmall,
                // До двух строк, без многоточия.
                maxLines = 2,
                overflow = TextOverflow.Clip,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.spaceMd,
                        vertical = Dimens.spaceXxs,
                    ),
            )
        }
    }
}

/** Заголовок узла: иконка, вид узла, хвост кода и сколько взять; тап — переход в узел. */
@Composable
private fun PlaceTreeNodeHeader(node: PlaceNodeDto, done: Boolean, onClick: () -> Unit) {
    // huType wins; kind is compared only when huType is null, and only the exact value BOX selects
    // the box word and icon, while anything else reads as a pallet.
    val isBox = (node.huType ?: node.kind) == "BOX"
    val kind = if (isBox) stringResource(R.string.rcvb_own_box_word) else stringResource(R.string.rcvb_own_pallet_word)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetStep)
            .background(WarehouseTokens.stockIdleContainer)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
    ) {
        // The left group may shrink (fill = false), so the quantity group on the right keeps its
        // width; inside it the kind label is the part that gives way.
        Row(
            modifier = Modifier.weight(1f, fill = false),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                shape = RoundedCornerShape(Dimens.placeNodeIconRadius),
                color = WarehouseTokens.stockAccentSubtle,
                tonalElevation = Dimens.elevCard,
                modifier = Modifier.size(Dimens.placeNodeIcon),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        if (isBox) Icons.Outlined.Inventory2 else Icons.Outlined.ViewInAr,
                        contentDescription = null,
                        tint = WarehouseTokens.stockAccent,
                        modifier = Modifier.size(Dimens.iconInline),
                    )
                }
            }
            // Вид узла прячется целиком, если не влезает в строку.
            val fitLabel = remember(kind) { mutableStateOf(true) }
            // Once a layout reports overflow the flag flips to false and the label becomes empty;
            // it stays hidden until kind changes, because remember is keyed on kind and an empty
            // text never overflows.
            val kindLabel = kind.takeIf { fitLabel.value }.orEmpty()
            Text(
                kindLabel,
                color = WarehouseTokens.stockInkSecondary,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Clip,
                modifier = Modifier.weight(1f, fill = false),
                onTextLayout = remember(fitLabel) { { tl: TextLayoutResult -> if (tl.hasVisualOverflow) fitLabel.value = false } },
            )
            // Only the last NODE_TAIL_LEN characters of the code follow the ellipsis: a code
            // ending in 001234 shows …1234, and a null code shows just the ellipsis.
            Text(
                "…${node.code.orEmpty().takeLast(NODE_TAIL_LEN)}",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W700).tnum(),
                color = WarehouseTokens.stockInk,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            modifier = Modifier.padding(start = Dimens.spaceXs),
        ) {
            // done comes from the caller via isFullyClosed; both branches show qtyToTake, and only
            // the wording, colour and check icon change.
            if (done) {
                // Узел закрыт полностью — зелёная галка.
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = WarehouseTokens.stockSuccessInk,
                    modifier = Modifier.size(Dimens.iconInline),
                )
                Text(
                    stringResource(R.string.pick_place_box_all_taken, node.qtyToTake),
                    color = WarehouseTokens.stockSuccessInk,
                    style = MaterialTheme.typography.labelLarge.tnum(),
                    maxLines = 1,
                )
            } else {
                Text(
                    stringResource(R.string.pick_place_box_take, node.qtyToTake),
                    color = WarehouseTokens.stockInk,
                    style = MaterialTheme.typography.labelLarge.tnum(),
                    maxLines = 1,
                )
            }
            // The chevron is drawn in both states to mark the whole row as tappable.
            Icon(
                Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = WarehouseTokens.stockInkTertiaryLarge,
            )
        }
    }
}

/** Строка-сводка узла, который не короб и не паллета. */
@Composable
private fun PlaceLocationSummaryRow(node: PlaceNodeDto, onClick: () -> Unit) {
    // Every node that is not a handling unit is labelled with the cell word, whatever its actual
    // kind, and shows its full code, orders and quantity to take.
    PlaceSummaryRow(
        kicker = stringResource(R.string.stk_kind_cell),
        title = node.code.orEmpty(),
        orders = node.orders,
        qty = node.qtyToTake,
        onClick = onClick,
    )
}

// ── Заказы под позицией ──

@Composable
private fun PlaceTreeOrdersRow(orders: List<TreeOrderView>) {
    // The start padding is larger than the end padding, so the orders read as nested under the
    // position row above them.
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().padding(start = Dimens.spaceXl, end = Dimens.spaceMd),
    ) {
        // Lines are drawn in the order ordersView returns; nothing is sorted or filtered here.
        orders.forEach { PlaceOrderLine(it) }
    }
}

/**
 * One order under a position: a badge or marketplace logo, the number with bold digits, an
 * optional time and the quantity, plus a second line when another user took it.
 */
@Composable
private fun PlaceOrderLine(view: TreeOrderView) {
    // The colour encodes the state and is shared by the number and quantity texts.
    val color = when (view.state) {
        TreeOrderState.Taken -> WarehouseTokens.stockSuccessInk
        TreeOrderState.ClosedByOther -> WarehouseTokens.stockInkTertiaryLarge
        TreeOrderState.Pending -> WarehouseTokens.stockInkSecondary
    }
    // Read from the configuration so the inline time can be dropped when the system font is
    // enlarged.
    val fontScale = LocalConfiguration.current.fontScale
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetStep)
            .padding(vertical = Dimens.spaceXxxs),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (view.state == TreeOrderState.Taken) {
                // Взятый заказ — зелёный кружок с галкой вместо логотипа площадки.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(Dimens.placeMpBadge)
                        .clip(CircleShape)
                        .background(WarehouseTokens.stockSuccessInk),
                ) {
                    Icon(
                        Icons.Filled.CheckCircle,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(Dimens.iconSmall),
                    )
                }
            } else {
                // Pending orders and orders closed by others both keep the marketplace logo.
                MarketplaceLogo(view.order.marketplace)
            }
            Text(
                orderNumberLabel(view.order.orderNumber),
                style = MaterialTheme.typography.bodyMedium.tnum(),
                color = color,
                modifier = Modifier.weight(1f, fill = false),
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
            // При крупном шрифте (от 1.3×) время заказа в строке не показываем.
            if (fontScale < 1.3f && view.state != TreeOrderState.ClosedByOther) {
                // Orders closed by others never show the time inline, since they get their own
                // line below with the time.
                Text(
                    hhmm(view.order.orderedAt),
                    style = MaterialTheme.typography.bodySmall,
                    color = WarehouseTokens.stockInkSecondary,
                    maxLines = 1,
                )
            }
            // The quantity is always shown, bold and in the state colour, in every state and at
            // any font scale.
            Text(
                stringResource(R.string.remove_skip_qty, view.order.qty),
                style = MaterialTheme.typography.bodyMedium.tnum().copy(fontWeight = FontWeight.W700),
                color = color,
                maxLines = 1,
            )
        }
        // Заказ забран другим — подпись со временем отдельной строкой.
        if (view.state == TreeOrderState.ClosedByOther) {
            // This line does not check font scale, so the time stays visible for orders closed by
            // others even at large text sizes; it uses the same orderedAt value as the inline
            // time.
            Text(
                stringResource(R.string.pick_place_order_taken_by_other_at, hhmm(view.order.orderedAt)),
                style = MaterialTheme.typography.bodySmall,
                color = WarehouseTokens.stockInkSecondary,
            )
        }
    }
}

/** Номер заказа: часть с первой цифры — жирным; без цифр — весь номер обычным начертанием. */
@Composable
private fun orderNumberLabel(number: String): AnnotatedString {
    // A number without digits maps to its full length, so the whole string is plain and the bold
    // part is empty; AB12345 gives AB plain and 12345 bold.
    val split = number.indexOfFirst { it.isDigit() }.let { if (it < 0) number.length else it }
    return buildAnnotatedString {
        append(number.substring(0, split))
        // Everything from the first digit to the end is bold, including any letters that come
        // after a digit.
        withStyle(SpanStyle(fontWeight = FontWeight.W700)) { append(number.substring(split)) }
    }
}

/** `HH:mm` из ISO-таймстемпа; слишком короткий вход — пустая строка. */
private fun hhmm(iso: String): String =
    if (iso.length >= HHMM_END) iso.substring(HHMM_START, HHMM_END) else ""
