package store.denco.assembler.feature.wms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import store.denco.assembler.R
import store.denco.assembler.feature.wms.receive.fmtQty
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// ── Тела экрана перемещения: [CmStartHero] (стартовый экран), [CmQueueFeed]
//    (очередь), [CmSkeletonRows] (скелет до первой загрузки),
//    [CmUnitHero]/[CmUnitFeed] (единица), [CmAddressHero]/[CmAddressFeed]
//    (ячейка). Чистая разметка: состояние и действия — через параметры. ──

// Доли ширины строк скелета.
private const val SK1 = 0.58f
private const val SK2 = 0.36f
private const val SK3 = 0.20f

// Число скелет-строк по умолчанию.
private const val SKELETON = 3

/** Стартовый герой. */
@Composable
fun CmStartHero() = CmHeroCard { Icon(DIcon.Scanner, null, tint = c.subtle) }

/**
 * Лента очереди: пока [CmQueue.loaded] ложь — заголовок-заглушка и
 * [CmSkeletonRows], больше ничего; после загрузки — строки очереди (или
 * пустое состояние), затем свободный товар и счётчик пустых коробок.
 */
@Composable
fun CmQueueFeed(
    q: CmQueue,
    onRow: (String) -> Unit,
    onLoose: (CmLoose) -> Unit,
) {
    // Until the first load ends, only a countless header and skeleton rows are drawn. The early
    // return also keeps the loose-goods and empty-box sections hidden, so stale zeros never show.
    if (!q.loaded) {
        CmSection(title = stringResource(R.string.cm_queue_header_plain))
        CmSkeletonRows()
        return
    }
    if (q.rows.isEmpty()) {
        CmSection(title = stringResource(R.string.cm_queue_header, 0))
        // Пустая очередь — заметка вместо списка.
        CmGroup(items = listOf { CmNote(stringResource(R.string.cm_queue_empty)) })
    } else {
        // The header count comes from q.total, not q.rows.size.
        CmSection(
            title = stringResource(R.string.cm_queue_header, q.total),
            subtitle = stringResource(R.string.cm_queue_oldest),
        )
        // Если все строки очереди лежат в одной ячейке — подсказка с этой
        // ячейкой; иначе — короткая общая фраза.
        CmHint(
            q.rows.mapNotNull { it.locationCode }.distinct().singleOrNull()
                ?.let { buildAnnotatedString {
                    // Rows without a cell are dropped by mapNotNull, so cells [A, null, A] still
                    // give the hint for A. Cells [A, B], or a queue with no cells at all, fall
                    // back to the plain phrase.
                    append(stringResource(R.string.cm_queue_all_on,
                        stringResource(R.string.wms_receiving_title)))
                    append(cmCell(it, boldLast = true))
                    append(stringResource(R.string.cm_queue_tap_tail))
                } }
                ?: plain(stringResource(R.string.cm_queue_tap)),
        )
        CmGroup(
            items = q.rows.map { row ->
                { CmQueueRowView(row, onClick = remember(onRow, row) { { onRow(row.code) } }) }
            },
        )
    }
    // Свободный товар — отдельная секция ленты.
    if (q.loose.isNotEmpty()) {
        CmSection(title = stringResource(R.string.cm_loose_header))
        CmGroup(
            items = q.loose.map { r -> { CmLooseRowView(r, onClick = remember(onLoose, r) { { onLoose(r) } }) } },
        )
    }
    // Пустые коробки — только счётчик.
    if (q.empty > 0) {
        CmGap()
        CmGroup(items = listOf {
            // q.empty is passed twice: once to pick the plural form, once as the formatted number.
            CmNote(pluralStringResource(R.plurals.cm_empty_boxes, q.empty, q.empty))
        })
    }
}

/** Скелет-строки ленты до первой загрузки. */
@Composable
fun CmSkeletonRows(n: Int = SKELETON) = CmGroup(items = List(n) { { SkeletonCmRow() } })

/** Скелет героя до первой загрузки. */
@Composable
fun CmHeroSkeleton() = CmHeroCard {
    SkLine(0.55f, height = 26.dp)
    SkGap(6.dp)
    SkLine(0.35f, height = 12.dp)
    SkGap(16.dp)
    SkLine(1f, height = 4.dp)
    SkGap(12.dp)
    SkLine(0.9f, height = 12.dp)
}

/**
 * Герой единицы (паллет или коробка): адрес, принадлежность паллету и
 * сводка. Код ячейки — кнопка [onAddress]; паллет-владелец — кнопка
 * [onParent]. [hand] передаётся в [CmHeroCard].
 */
@Composable
fun CmUnitHero(
    u: CmUnit,
    hand: Boolean = false,
    onAddress: (() -> Unit)? = null,
    onParent: (String) -> Unit = {},
) = CmHeroCard(hand = hand) {
    // Нет ячейки — «Адреса нет» с подсказкой, где лежат коробки; ячейка
    // приёмки — со сроком ожидания; обычная ячейка — с легендой кода.
    if (u.locationCode == null) {
        // With no address there is no onClick, so the block cannot be tapped. The hint appears
        // only when boxesAt is known.
        CmAddressBlock(
            code = null,
            icon = { Icon(DIcon.Location, null) },
            hint = u.boxesAt?.let { stringResource(R.string.cm_boxes_at,
                stringResource(R.string.wms_receiving_title), cellText(it)) },
            caption = u.owner,
            text = stringResource(R.string.cm_no_address),
        )
    } else if (u.receiving) {
        // The waiting hint appears only when waitDays is known. The cell stays tappable through
        // onAddress.
        CmAddressBlock(
            code = u.locationCode,
            icon = { Icon(DIcon.Inbox, null) },
            hint = u.waitDays?.let { stringResource(R.string.cm_waits_address_days, it) },
            caption = u.owner,
            onClick = onAddress,
        )
    } else {
        CmAddressBlock(
            code = u.locationCode,
            hint = cmLegend(u.locationCode),
            caption = u.owner,
            onClick = onAddress,
        )
    }
    // Коробка на паллете — кнопка перехода к паллету.
    u.parentCode?.let { p -> CmOnPallet(p, onClick = remember(onParent, p) { { onParent(p) } }) }
    CmStats(unitStats(u))
}

/** Сводка единицы: для паллета — коробки, затем штуки и артикулы. */
@Composable
private fun unitStats(u: CmUnit): List<Pair<String, String>> {
    val qty = fmtQty(u.qty) to stringResource(R.string.pick_qty_units)
    // The plural resource here gives only the word form. The number is the first element of the
    // pair.
    val skus = u.skus.toString() to pluralStringResource(R.plurals.cm_w_articles, u.skus)
    // For a pallet the box count comes first, then pieces and articles. A box shows only pieces
    // and articles.
    return if (u.isPallet) listOf(
        u.boxes.toString() to pluralStringResource(R.plurals.cm_w_boxes, u.boxes),
        qty,
        skus,
    ) else listOf(qty, skus)
}

/**
 * Лента единицы: паллет — его коробки и, если есть, весь товар на нём;
 * коробка — разбивка товара в ней.
 */
@Composable
fun CmUnitFeed(
    u: CmUnit,
    onRow: (String) -> Unit,
) {
    if (u.isPallet) {
        CmSection(
            title = stringResource(R.string.cm_pallet_boxes, maxOf(u.boxes, u.rows.size)),
            subtitle = stringResource(R.string.entry_row_meta_pcs, fmtQty(u.qty)),
        )
        // The empty note shows only when there are neither boxes nor goods. A pallet with goods
        // but no boxes still shows the goods section.
        if (u.rows.isEmpty() && u.items.isEmpty()) {
            CmGroup(items = listOf { CmNote(stringResource(R.string.cm_unit_empty)) })
        } else {
            CmGroup(items = u.rows.map { r -> { CmHuRowView(r, onClick = remember(onRow, r) { { onRow(r.code) } }) } })
            if (u.items.isNotEmpty()) {
                CmSection(title = stringResource(R.string.cm_all_goods,
                    pluralStringResource(R.plurals.cm_articles, u.items.size, u.items.size)))
                CmGroup(u.items.map { it -> {
                    // Goods on a pallet are drawn with showBoxes = true. Goods in a box use the
                    // default.
                    CmItemRowView(it, showBoxes = true)
                } }, false)
            }
        }
    } else {
        CmSection(
            title = stringResource(
                R.string.cm_split_in_box_header,
                pluralStringResource(R.plurals.cm_articles, u.items.size, u.items.size),
            ),
            subtitle = stringResource(R.string.entry_row_meta_pcs, fmtQty(u.qty)),
        )
        if (u.items.isEmpty()) {
            CmGroup(items = listOf { CmNote(stringResource(R.string.cm_split_in_box_empty)) })
        } else {
            CmGroup(u.items.map { it -> {
                CmItemRowView(it)
            } }, false)
        }
    }
}


// ── Ячейка ──────────────────────────────────────────────────────────────

/**
 * Герой ячейки: код с легендой и сводка по содержимому. Состав — лентой
 * [CmAddressFeed]. [hand] передаётся в [CmHeroCard].
 */
@Composable
fun CmAddressHero(a: CmAddress, hand: Boolean = false) {
    CmHeroCard(hand = hand) {
        CmAddressBlock(
            code = a.code,
            icon = if (a.receiving) {
                { Icon(DIcon.Inbox, null) }
            } else {
                { Icon(DIcon.Location, null) }
            },
            hint = if (a.receiving) stringResource(R.string.cm_rcv_legend) else cmLegend(a.code),
        )
        // Only non-zero figures are added. An empty cell yields an empty list, and CmStats is then
        // skipped.
        val stats = buildList {
            if (a.pallets.isNotEmpty()) add(a.pallets.size.toString() to
                pluralStringResource(R.plurals.cm_w_pallets, a.pallets.size))
            if (a.boxes.isNotEmpty()) add(a.boxes.size.toString() to
                pluralStringResource(R.plurals.cm_w_boxes, a.boxes.size))
            if (a.loose.isNotEmpty()) add(a.loose.size.toString() to
                pluralStringResource(R.plurals.cm_w_loose, a.loose.size))
            if (a.qty > 0) add(fmtQty(a.qty) to stringResource(R.string.pick_qty_units))
            // Число владельцев — только для обычной ячейки и если их больше одного.
            if (!a.receiving && a.owners > 1) add(a.owners.toString() to
                pluralStringResource(R.plurals.cm_w_clients, a.owners))
        }
        if (stats.isNotEmpty()) CmStats(stats)
    }
}

/**
 * Лента ячейки: паллеты → коробки → свободный товар, только непустые
 * секции. Пустая ячейка — одна заметка вместо секций.
 */
@Composable
fun CmAddressFeed(
    a: CmAddress,
    onRow: (String) -> Unit,
) {
    // An empty cell returns after one note naming the cell, so no section headers are drawn.
    if (a.pallets.isEmpty() && a.boxes.isEmpty() && a.loose.isEmpty()) {
        CmGap()
        CmGroup(items = listOf {
            CmNote(stringResource(R.string.cm_address_empty, cellText(a.code)))
        })
        return
    }
    if (a.pallets.isNotEmpty()) {
        CmSection(title = stringResource(R.string.cm_pallets_n, a.pallets.size))
        CmGroup(items = a.pallets.map { r -> { CmHuRowView(r, onClick = remember(onRow, r) { { onRow(r.code) } }) } })
    }
    if (a.boxes.isNotEmpty()) {
        CmSection(title = stringResource(R.string.cm_boxes_n, a.boxes.size))
        CmGroup(items = a.boxes.map { r -> { CmHuRowView(r, onClick = remember(onRow, r) { { onRow(r.code) } }) } })
    }
    if (a.loose.isNotEmpty()) {
        // Pieces are summed over all loose rows. For example, rows of 2 and 3.5 give 5.5 in the
        // subtitle.
        val qty = a.loose.sumOf { it.qty }
        // Заголовок — число артикулов, подзаголовок — сумма штук.
        CmSection(
            title = stringResource(R.string.cm_loose_n, pluralStringResource(R.plurals.cm_articles, a.loose.size, a.loose.size)),
            subtitle = stringResource(R.string.entry_row_meta_pcs, fmtQty(qty)),
        )
        // The owner is shown per row only when the cell has more than one owner. This matches the
        // owner count in [CmAddressHero].
        CmGroup(a.loose.map { r -> { CmItemRowView(r, showOwner = a.owners > 1) } }, false)
    }
}

/** Значки экрана: сканер на старте, адрес, приёмка. */
private object DIcon {
    val Scanner = Icons.Outlined.QrCodeScanner
    val Location = Icons.Outlined.LocationOn
    val Inbox = Icons.Outlined.Inbox
}

/** Цвета значков героя. */
private object c {
    val subtle get() = WarehouseTokens.stockInkTertiaryLarge
}

/** Серая полоса скелета шириной [fraction] от строки. */
@Composable
private fun SkLine(fraction: Float, height: Dp = 12.dp) = Box(
    Modifier
        .fillMaxWidth(fraction)
        .height(height)
        .background(WarehouseTokens.stockSpotlight, RoundedCornerShape(PrimitiveTokens.radiusPrimitiveXs)),
)

/** Вертикальный зазор скелета. */
@Composable
private fun SkGap(height: Dp) = Spacer(Modifier.height(height))

/** Строка-заглушка ленты: плитка вида и три полосы текста. */
@Composable
private fun SkeletonCmRow() = Row(
    Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm),
    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
) {
    Box(
        Modifier
            .size(PrimitiveTokens.spacing10)
            .background(WarehouseTokens.stockSpotlight, CmR10),
    )
    Column(Modifier.weight(1f)) {
        SkLine(SK1)
        SkGap(6.dp)
        SkLine(SK2)
        SkGap(6.dp)
        SkLine(SK3)
    }
}
