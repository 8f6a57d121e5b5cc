/*
 * Builds the Compose pieces of the inspector pass: a plate for the place itself, clickable branch
 * rows for what sits inside it, rows for goods in a cell with their order reserves, and one row
 * per owner. Each public composable calls cardDense() itself and uses the flag to shorten texts
 * and hide avatars, owner lists, unit labels and reserve bars. The same helpers recur across the
 * rows: grouped() formats metric values, quantities and owner totals, QtyText and ReserveMark draw
 * the right-hand quantity and lock mark, and ReserveBar draws the reserved share. Level-dependent
 * choices go through PassLevel, mapped to the shared CardLevel by card().
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.ui.component.placecard.CardLevel
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.cardTnum
import store.denco.assembler.ui.component.placecard.cellCodeAnnotated
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.component.placecard.huCodeAnnotated
import store.denco.assembler.ui.component.placecard.keyAnnotated
import store.denco.assembler.ui.component.placecard.kindIcon
import store.denco.assembler.ui.component.placecard.TypePill
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.InspectorPass
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.inspectorAvatarBottom
import store.denco.assembler.ui.theme.inspectorAvatarTop
import store.denco.assembler.ui.theme.inspectorBarEnd
import store.denco.assembler.ui.theme.inspectorBarStart
import store.denco.assembler.ui.theme.inspectorPassBottom
import store.denco.assembler.ui.theme.inspectorPassTop
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Тег плиты паспорта. */
const val INSPECTOR_PLATE_TAG = "inspector_pass_plate"

/** Тег строки ветки. */
const val INSPECTOR_BRANCH_TAG = "inspector_pass_branch"

/** Тег строки товара в ячейке. */
const val INSPECTOR_GOODS_TAG = "inspector_pass_goods"

/** Длина выделенного хвоста ключа — длинный вариант. */
private const val KEY_LONG = 4

/** Длина выделенного хвоста ключа — короткий вариант. */
private const val KEY_SHORT = 2

/** С какой длины кода коробки хвост короткий. */
private const val KEY_SHORT_MIN = 6

/** Слова не длиннее этого из одних заглавных считаются легал-формой. */
private const val LEGAL_FORM_MAX = 3

/** Ширина скелета метрики, пока числа не готовы. */
private const val SKEL_METRIC = 0.6f

/**
 * Vertical gradient behind the whole plate in PassPlate, built once at file level rather than on
 * each recomposition.
 */
private val passBg = Brush.verticalGradient(
    listOf(inspectorPassTop, inspectorPassBottom),
)

/**
 * Horizontal gradient for the filled part of ReserveBar, so the reserved share reads from start
 * colour to end colour.
 */
private val barBrush = Brush.horizontalGradient(
    listOf(inspectorBarStart, inspectorBarEnd),
)

/**
 * Vertical gradient behind the initials square in PassOwnerRow.
 */
private val avatarBrush = Brush.verticalGradient(
    listOf(inspectorAvatarTop, inspectorAvatarBottom),
)

/**
 * Maps a pass level onto the card level used by kindIcon. Pallet and Box map one to one, and every
 * other level falls to CardLevel.Cell, so Cell and Loose both get the cell icon.
 */
fun PassLevel.card(): CardLevel = when (this) {
    PassLevel.Pallet -> CardLevel.Pallet
    PassLevel.Box -> CardLevel.Box
    else -> CardLevel.Cell
}

/**
 * Первое вхождение числа n в строке выделяется жирным.
 * Без совпадения — строка как есть.
 */
fun boldCount(text: String, n: Int): AnnotatedString {
    // The number is matched as plain text. For text "5 boxes" and n = 5, at is 0, so the result is
    // an empty prefix, a bold "5" and the rest " boxes".
    val needle = n.toString()
    val at = text.indexOf(needle)
    // With no match the text is still wrapped in an AnnotatedString, so callers always get the
    // same return type.
    if (at < 0) return buildAnnotatedString { append(text) }
    return buildAnnotatedString {
        append(text.substring(0, at))
        withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontWeight = FontWeight.Bold)) {
            append(needle)
        }
        append(text.substring(at + needle.length))
    }
}

/**
 * Число с группами разрядов, разделённых узким неразрывным пробелом.
 */
fun grouped(n: Int): String = "%,d".format(n).replace(',', '\u202F')

/* ── Плита паспорта ─── */

/**
 * Плита паспорта: тип места, код, метрики «лежит / резерв / свободно» и владелец.
 */
@Composable
fun PassPlate(spec: PassPlateSpec) {
    // Dense mode picks the shorter plate height. Other sizes and texts on the plate ignore the
    // flag.
    val dense = cardDense()
    val code = WarehouseTokens.stockInk

    // The column has a fixed height. That lets the weighted Spacer further down take all the
    // leftover space and push the owner row to the bottom edge. With a wrap-content height the
    // spacer would collapse.
    Column(
        modifier = Modifier
            .testTag(INSPECTOR_PLATE_TAG)
            .fillMaxWidth()
            .height(if (dense) PlaceCard.plateDense else PlaceCard.plate)
            .shadow(PlaceCard.elevGroup)
            .background(passBg)
            .padding(
                start = Dimens.spaceMd,
                top = InspectorPass.plateTop,
                end = Dimens.spaceMd,
                bottom = PlaceCard.platePadBottom,
            ),
        verticalArrangement = Arrangement.Top,
    ) {
        // First line of the plate: the kind pill and, when present, the location text beside it.
        Row(
            modifier = Modifier.heightIn(min = PlaceCard.plateRow1),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // Pill with the level icon and the kind label, tinted with the accent colours on a
            // subtle accent background.
            Row(
                modifier = Modifier
                    .background(WarehouseTokens.stockAccentSubtle, RoundedCornerShape(PlaceCard.kindPillRadius))
                    .padding(start = PlaceCard.kindPadStart, end = PlaceCard.kindPadEnd),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PlaceCard.crumbGap),
            ) {
                // Decorative icon with a null contentDescription, since the kind text next to it
                // already carries the meaning.
                Icon(
                    imageVector = kindIcon(spec.level.card()),
                    contentDescription = null,
                    modifier = Modifier.size(PlaceCard.icon16),
                    tint = WarehouseTokens.stockAccentText,
                )
                Text(
                    text = spec.kind,
                    color = WarehouseTokens.stockAccentText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.3.sp,
                    lineHeight = 20.sp,
                    maxLines = 1,
                )
            }
            // The location line appears only when spec.where is non-null. It is clipped to one
            // line rather than ellipsised.
            spec.where?.let {
                Text(
                    text = it,
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                )
            }
        }

        // Код места — заголовок для доступности
        Text(
            text = if (spec.level == PassLevel.Cell || spec.level == PassLevel.Loose) {
                // Cell and Loose codes go through the cell formatter, and Pallet, Box and any
                // other level through the handling-unit formatter. Both are given the same fixed
                // 42 sp size, so the code text does not follow the user's font scale.
                cellCodeAnnotated(spec.code, code, fixedSp(42f))
            } else {
                // Branch for every level other than Cell and Loose.
                huCodeAnnotated(spec.code, code, fixedSp(42f))
            },
            modifier = Modifier
                .height(InspectorPass.plateCode)
                .semantics(mergeDescendants = false) { heading() },
            color = code,
            style = cardTnum,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )

        // Три равные ячейки метрик; пока чисел нет — скелет
        Row(
            modifier = Modifier.padding(top = InspectorPass.mxPadTop),
            horizontalArrangement = Arrangement.spacedBy(InspectorPass.mxGap),
            verticalAlignment = Alignment.Top,
        ) {
            // spec.numbers is read as a triple in the order on hand, reserved, free. When numbers
            // is null, all three tiles show their skeleton together.
            Metric(
                label = stringResource(R.string.remove_view_lying),
                value = spec.numbers?.first,
                color = code,
            )
            // Reserve uses the accent text colour so it matches the lock marks and reserve bars in
            // the rows below.
            Metric(
                label = stringResource(R.string.inspector_pass_reserve),
                value = spec.numbers?.second,
                color = WarehouseTokens.stockAccentText,
            )
            // Free stock is drawn in the success colour.
            Metric(
                label = stringResource(R.string.inspector_pass_free),
                value = spec.numbers?.third,
                color = WarehouseTokens.stockSuccessInk,
            )
        }

        // Владелец прижат к низу плиты
        Spacer(Modifier.weight(1f))
        // The owner row is skipped entirely when spec.owner is null. The spacer above still takes
        // the space, so the metrics stay in place.
        spec.owner?.let { who ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                // Decorative person icon with no content description, the name beside it is read
                // instead.
                Icon(
                    imageVector = Icons.Outlined.Person,
                    contentDescription = null,
                    modifier = Modifier.size(InspectorPass.icon18),
                    tint = WarehouseTokens.stockInkTertiaryLarge,
                )
                // The owner name is clipped at one line so it cannot grow past the fixed plate
                // height.
                Text(
                    text = who,
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Плитка метрики: подпись и крупное число, сигнал цветом. */
@Composable
private fun RowScope.Metric(label: String, value: Int?, color: Color) {
    // Declared on RowScope so weight(1f) gives the three tiles equal widths whatever their numbers
    // are.
    Column(
        modifier = Modifier
            .weight(1f)
            .background(Color.White, RoundedCornerShape(InspectorPass.mxRadius))
            .border(
                PlaceCard.hairline,
                WarehouseTokens.stockBorder,
                RoundedCornerShape(InspectorPass.mxRadius),
            )
            .padding(
                start = InspectorPass.mxPadH,
                top = InspectorPass.mxPadTop,
                end = InspectorPass.mxPadH,
                bottom = InspectorPass.mxPadBottom,
            ),
        verticalArrangement = Arrangement.Top,
    ) {
        // The label uses fixedSp, so it stays the same size under large font settings and keeps to
        // one unwrapped line inside the narrow tile.
        Text(
            text = label,
            color = WarehouseTokens.stockInkSecondary,
            fontSize = fixedSp(14f),
            fontWeight = FontWeight.SemiBold,
            lineHeight = fixedSp(16f),
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )
        // A null value draws a placeholder bar 60 % of the tile width in place of the number, so
        // the tile keeps its shape while data loads.
        if (value == null) {
            // Скелет числа до готовности
            Box(
                modifier = Modifier
                    .padding(top = Dimens.spaceXxxs)
                    .fillMaxWidth(SKEL_METRIC)
                    .height(PlaceCard.skelLine)
                    .background(WarehouseTokens.stockSpotlight, RoundedCornerShape(PlaceCard.bandRadius)),
            )
        } else {
            // A ready value is grouped, e.g. 12345 becomes "12,345" with the comma swapped for a
            // narrow no-break space, then drawn large in the colour passed for this metric.
            Text(
                text = grouped(value),
                color = color,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 26.sp,
                style = cardTnum,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/* ── Строки веток ─────────────── */

/** Отметка резерва: замок и число; при отсутствии — «нет резерва». */
@Composable
private fun ReserveMark(reserved: Int, showNone: Boolean) {
    // Dense mode shows the bare count next to the lock and hides the no-reserve text.
    val dense = cardDense()
    // Only a positive count gets the lock. Zero or a negative count falls to the no-reserve
    // branch.
    if (reserved > 0) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The lock icon has a null description, and the count text next to it carries the
            // meaning.
            Icon(Icons.Outlined.Lock, null, Modifier.size(InspectorPass.icon14), tint = WarehouseTokens.stockAccentText)
            // Outside dense mode the count goes into the formatted reserved string. In dense mode
            // only the digits are shown, e.g. "3".
            Text(
                text = if (dense) "$reserved" else stringResource(R.string.inspector_cell_reserved, reserved),
                color = WarehouseTokens.stockAccentText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp,
                style = cardTnum,
                maxLines = 1,
            )
        }
    } else if (showNone && !dense) {
        // Shown only when the caller asks for it and the card is not dense. Every call here passes
        // showNone = true, so in dense mode a zero reserve shows nothing.
        Text(
            text = stringResource(R.string.inspector_pass_no_reserve),
            color = WarehouseTokens.stockInkTertiaryLarge,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            maxLines = 1,
        )
    }
}

/** Полоса резерва — зарезервированная доля qty. */
@Composable
private fun ReserveBar(reserved: Int, qty: Int, modifier: Modifier = Modifier) {
    // The full-width track is always drawn, even with no reserve, so rows line up under one
    // another.
    Box(
        modifier = modifier
            .padding(top = Dimens.spaceXs)
            .fillMaxWidth()
            .height(InspectorPass.bar)
            .background(WarehouseTokens.stockSpotlight, RoundedCornerShape(InspectorPass.barRadius)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill is skipped when qty or reserved is zero or negative, so there is never a
        // division by zero. The ratio is clamped: reserved 3 of qty 12 fills 0.25 of the width,
        // and reserved 15 of qty 10 is capped at the full width.
        if (qty > 0 && reserved > 0) {
            Box(
                Modifier
                    .fillMaxWidth((reserved.toFloat() / qty).coerceIn(0f, 1f))
                    .fillMaxHeight()
                    .background(barBrush, RoundedCornerShape(InspectorPass.barRadius)),
            )
        }
    }
}

/**
 * Quantity with units: the grouped number as a large bold span, then a space and the units string
 * at the base 14 sp secondary style. Used on the right of branch and goods rows.
 */
@Composable
private fun QtyText(qty: Int) {
    // Both parts live in one Text so the units sit on the number's baseline and never wrap away
    // from it.
    Text(
        text = buildAnnotatedString {
            withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)) {
                append(grouped(qty))
            }
            append(" ")
            // stringResource can be called inside the builder lambda because buildAnnotatedString
            // runs its block inline, still within this composable.
            append(stringResource(R.string.pick_qty_units))
        },
        color = WarehouseTokens.stockInkSecondary,
        fontSize = 14.sp,
        style = cardTnum,
        softWrap = false,
        maxLines = 1,
    )
}

/**
 * Ветка обзора: паллет, коробка или мешанка.
 */
@Composable
fun PassBranchRow(branch: PassBranch, onClick: () -> Unit) {
    // Dense mode switches the loose pill to its short text, drops the context after « · » and
    // hides the owner list.
    val dense = cardDense()
    // branch.items is both iterated in branchWhat and read for totals here: onHand, reserved and
    // owners.
    val items = branch.items

    // The whole row is one button, and onClick receives no branch data, so the caller binds the
    // target branch itself.
    Column(
        modifier = Modifier
            .testTag(INSPECTOR_BRANCH_TAG)
            .fillMaxWidth()
            .heightIn(min = InspectorPass.row)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Dimens.spaceSm, vertical = InspectorPass.rowPadV),
        verticalArrangement = Arrangement.Top,
    ) {
        // Верх строки: ключ и тип слева, количество справа
        Row(
            modifier = Modifier.heightIn(min = InspectorPass.rowTop),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // The left side of the top line depends on the level: Loose gets a pill in place of a
            // key, and Pallet, Box and any other level get a key with a type pill.
            when (branch.level) {
                // У мешанки нет ключа — вместо него плашка типа
                PassLevel.Loose -> Text(
                    text = stringResource(
                        if (dense) R.string.inspector_pass_kind_loose_short
                        else R.string.inspector_pass_kind_loose,
                    ),
                    modifier = Modifier
                        .background(WarehouseTokens.stockSuccessContainer, RoundedCornerShape(PlaceCard.typePillRadius))
                        .padding(horizontal = PlaceCard.typePillPadH, vertical = Dimens.spaceXxxs),
                    color = WarehouseTokens.stockSuccessInk,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.4.sp,
                    maxLines = 1,
                )
                else -> {
                    // Anything that is not a pallet is labelled as a box here, including Cell if
                    // it ever reaches this row.
                    val isPallet = branch.level == PassLevel.Pallet
                    // Pallets always highlight the long tail. Boxes use the short tail only when
                    // their code has at least KEY_SHORT_MIN characters. A box code "123456" (6
                    // characters) gets tail 2, while "12345" gets tail 4.
                    val tail = if (!isPallet && branch.code.length >= KEY_SHORT_MIN) KEY_SHORT else KEY_LONG
                    // The short tail is drawn larger, at 26 sp rather than 22 sp, so the same row
                    // height holds a key with fewer highlighted characters in bigger type.
                    Text(
                        text = keyAnnotated(branch.code, tail),
                        color = WarehouseTokens.stockInk,
                        fontSize = if (tail == KEY_LONG) 22.sp else 26.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.8).sp,
                        style = cardTnum,
                        softWrap = false,
                        maxLines = 1,
                    )
                    // The pallet flag is passed on so TypePill can style pallets apart from boxes.
                    TypePill(
                        stringResource(
                            if (isPallet) R.string.pcard_kind_pallet else R.string.pcard_kind_box,
                        ),
                        isPallet,
                    )
                }
            }
            // The weighted spacer pushes the quantity to the right edge whatever the key width is.
            Spacer(Modifier.weight(1f))
            // The row shows the branch's on-hand total, not the sum of its reserve.
            QtyText(items.onHand)
        }

        // Middle line with the bold dominant and its context, built by branchWhat.
        Text(
            text = branchWhat(branch, dense),
            color = WarehouseTokens.stockInkSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )

        // Низ строки: владельцы и резерв
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Dense mode hides the owner text, leaving only the reserve mark on the bottom line.
            if (!dense) {
                // weight with fill = false lets the text shrink when space is short without
                // stretching. The reserve mark therefore sits right after the owners instead of
                // being pushed to the far edge.
                Text(
                    text = if (branch.level == PassLevel.Loose) {
                        // A loose branch mixes many clients, so only their count is shown.
                        stringResource(R.string.inspector_pass_clients, items.owners.size)
                    } else {
                        // Other levels list owner names with joinToString's default ", "
                        // separator.
                        items.owners.joinToString()
                    },
                    modifier = Modifier.weight(1f, fill = false),
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                )
            }
            // With no reserve this shows the no-reserve text outside dense mode.
            ReserveMark(items.reserved, showNone = true)
        }
    }
}

/**
 * Что внутри ветки: жирная доминанта и, вне плотного режима, уточнение через « · ».
 * Паллет: коробки (кроме самого паллета) либо позиции на паллете;
 * мешанка: позиции и клиенты; иначе: вариант единственного SKU или позиции и имя товара.
 */
@Composable
private fun branchWhat(branch: PassBranch, dense: Boolean): AnnotatedString {
    // Every branch yields a (dominant, context) pair. Dense mode later drops the context.
    val items = branch.items
    // Destructures the pair chosen for the branch level.
    val (dominant, context) = when (branch.level) {
        // A pallet first tries to count the distinct boxes on it.
        PassLevel.Pallet -> {
            // Коробки на паллете, без его собственного идентификатора
            val boxCount = items.filter { it.handlingUnitId != null && it.handlingUnitId != branch.id }
                .mapNotNull { it.handlingUnitId }.distinct().size
            // Example: handling unit ids [P, A, A, B, null] on pallet P. The null and P are
            // filtered out and A, B remain distinct, so boxCount is 2 and the line reads as two
            // boxes in boxes. With no boxes left it falls back to the positions count.
            if (boxCount > 0) {
                pluralStringResource(R.plurals.cm_boxes, boxCount, boxCount) to
                    stringResource(R.string.inspector_pass_in_boxes)
            } else {
                pluralStringResource(R.plurals.pcard_positions, items.positions, items.positions) to
                    stringResource(R.string.inspector_pass_on_pallet_goods)
            }
        }
        // Loose: positions as the dominant and the number of distinct owners as context, both as
        // plurals.
        PassLevel.Loose -> {
            pluralStringResource(R.plurals.pcard_positions, items.positions, items.positions) to
                pluralStringResource(R.plurals.cm_clients, items.owners.size, items.owners.size)
        }
        else -> {
            // A branch holding a single SKU shows that SKU's variant token as the dominant. With
            // several SKUs, or a single SKU with a null token, it shows the positions count.
            val skus = items.distinctBy { it.skuId }
            // singleOrNull returns null for zero or for more than one SKU, and both cases fall
            // back to the plural.
            val variant = skus.singleOrNull()?.variantToken
            (variant ?: pluralStringResource(
                R.plurals.pcard_positions, items.positions, items.positions,
            )) to items.first().productName
        }
    }
    // Only the dominant is bold in the ink colour. The context takes the caller's secondary
    // colour.
    return buildAnnotatedString {
        withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontWeight = FontWeight.Bold)) {
            append(dominant)
        }
        // The context comes from items.first(), which throws when items is empty. The else branch
        // therefore needs a branch with at least one item.
        if (!dense) append(" · $context")
    }
}

/* ── Строка товара в ячейке ─ */

/**
 * Строка товара ячейки. При наличии резерва строка раскрыта:
 * подсветка, метка у левого края и чипы заказов.
 */
@Composable
fun PassGoodsRow(
    item: PlaceContentItemDto,
    reserve: BoxReserve?,
    onClick: () -> Unit,
) {
    // Dense mode removes the reserve bar under the row. The open state does not depend on it.
    val dense = cardDense()
    // A row opens only when a reserve breakdown is given and the item actually has allocated
    // stock. A non-null reserve with qtyAllocated 0 stays closed.
    val open = reserve != null && item.qtyAllocated > 0
    // Modifier order matters: the tint is drawn first, then the edge stripe over it, and clickable
    // comes last so its ripple covers both.
    Box(
        modifier = Modifier
            .testTag(INSPECTOR_GOODS_TAG)
            .fillMaxWidth()
            .background(if (open) WarehouseTokens.stockAccentSubtle else Color.Transparent)
            .drawBehind {
                // The stripe is drawn from the left edge over the full row height, openEdge wide
                // in pixels.
                if (open) {
                    // Метка раскрытой строки у левого края
                    drawRect(
                        WarehouseTokens.stockAccent,
                        size = Size(InspectorPass.openEdge.toPx(), size.height),
                    )
                }
            }
            .clickable(role = Role.Button, onClick = onClick),
    ) {
        // Inner content carries the padding so the tint and stripe reach the row's outer edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = InspectorPass.row)
                .padding(horizontal = Dimens.spaceSm, vertical = PlaceCard.rowPadV),
            verticalArrangement = Arrangement.Top,
        ) {
            // Top line: variant and name on the left take the spare width, and the quantity and
            // reserve stack on the right.
            Row(
                horizontalArrangement = Arrangement.spacedBy(PlaceCard.rowColGap),
                verticalAlignment = Alignment.Top,
            ) {
                // The weighted column shrinks first, so the name may wrap while the quantity
                // column keeps its width.
                Column(modifier = Modifier.weight(1f)) {
                    // The variant line appears only when the item has a token, otherwise the
                    // product name is the top line.
                    item.variantToken?.let {
                        Text(
                            text = it,
                            color = WarehouseTokens.stockInk,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = (-0.6).sp,
                            style = cardTnum,
                            maxLines = 1,
                        )
                    }
                    // The product name has no maxLines, so it may wrap onto several lines.
                    Text(
                        text = item.productName,
                        color = WarehouseTokens.stockInkSecondary,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                    )
                }
                // Right column with the on-hand quantity above its reserve mark.
                Column(horizontalAlignment = Alignment.End) {
                    QtyText(item.qtyOnHand)
                    ReserveMark(item.qtyAllocated, showNone = true)
                }
            }

            // The bar compares allocated with on-hand stock for this single item.
            if (!dense) ReserveBar(item.qtyAllocated, item.qtyOnHand)

            // reserve is checked again because open is a separate value and does not smart-cast
            // reserve to non-null.
            if (open && reserve != null) {
                // The split string receives the allocated total together with the live and stale
                // parts from the reserve.
                Text(
                    text = stringResource(
                        R.string.inspector_pass_reserve_split,
                        item.qtyAllocated,
                        reserve.live,
                        reserve.stale,
                    ),
                    modifier = Modifier.padding(top = Dimens.spaceXs),
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 20.sp,
                )
                // FlowRow wraps the chips onto further lines when there are more orders than fit
                // in one line.
                FlowRow(
                    modifier = Modifier.padding(top = Dimens.spaceXs),
                    horizontalArrangement = Arrangement.spacedBy(InspectorPass.chipGap),
                    verticalArrangement = Arrangement.spacedBy(InspectorPass.chipGap),
                ) {
                    // Each order gets a normal chip with its number and quantity.
                    reserve.orders.forEach { order ->
                        OrderChip(
                            label = order.orderNumber,
                            qty = order.qty,
                            stale = false,
                        )
                    }
                    // Reserve not tied to any order is added as one extra highlighted chip, and
                    // only when its quantity is positive.
                    if (reserve.stale > 0) {
                        OrderChip(
                            label = stringResource(R.string.inspector_pass_no_order),
                            qty = reserve.stale,
                            stale = true,
                        )
                    }
                }
            }
        }
    }
}

/** Чип заказа в раскрытой строке товара; резерв без заказа выделен. */
@Composable
private fun OrderChip(label: String, qty: Int, stale: Boolean) {
    // One shape serves both the background and the border, so their corners match.
    val shape = RoundedCornerShape(PlaceCard.kindPillRadius)
    Row(
        modifier = Modifier
            .height(InspectorPass.chip)
            .then(
                if (stale) {
                    // The stale chip is filled with the attention colour and has no border.
                    Modifier.background(WarehouseTokens.stockAttentionContainer, shape)
                } else {
                    // A normal chip is white with a hairline border.
                    Modifier
                        .background(Color.White, shape)
                        .border(PlaceCard.hairline, WarehouseTokens.stockBorder, shape)
                },
            )
            .padding(horizontal = PlaceCard.bandPad),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(InspectorPass.chipGap),
    ) {
        // Stale chips use the attention ink for both texts, and normal chips dim only the
        // quantity.
        val ink = if (stale) WarehouseTokens.stockAttentionInk else WarehouseTokens.stockInk
        // The label is the order number, or the no-order text for the stale chip.
        Text(label, color = ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, style = cardTnum, maxLines = 1)
        Text(
            stringResource(R.string.entry_row_meta_pcs, qty.toString()),
            color = if (stale) ink else WarehouseTokens.stockInkTertiaryLarge,
            fontSize = 14.sp,
            maxLines = 1,
        )
    }
}

/* ── Строки владельцев ──────────── */

/**
 * Строка владельца: аватар с инициалами (кроме плотного режима), имя,
 * позиции и резерв, количество и полоса резерва.
 */
@Composable
fun PassOwnerRow(line: OwnerLine) {
    // Dense mode drops the avatar, the units caption and the reserve bar. The name, detail and
    // quantity stay.
    val dense = cardDense()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = InspectorPass.row)
            .padding(horizontal = Dimens.spaceSm, vertical = PlaceCard.rowPadV),
        horizontalArrangement = Arrangement.spacedBy(PlaceCard.rowColGap),
        verticalAlignment = Alignment.Top,
    ) {
        // Outside dense mode the avatar square sits first and pushes the text column right.
        if (!dense) Box(
            modifier = Modifier
                .size(InspectorPass.avatar)
                .background(avatarBrush, RoundedCornerShape(InspectorPass.avatarRadius)),
            contentAlignment = Alignment.Center,
        ) {
            // Initials come from initials(), so quotes and short all-caps legal-form words never
            // reach the avatar.
            Text(
                text = initials(line.name),
                color = WarehouseTokens.stockAccentText,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
            )
        }
        // The weighted column takes all the width left after the avatar.
        Column(modifier = Modifier.weight(1f)) {
            // Name and detail on the left, quantity on the right.
            Row(
                horizontalArrangement = Arrangement.spacedBy(PlaceCard.rowColGap),
                verticalAlignment = Alignment.Top,
            ) {
                // The name column gives way first, so long owner names wrap and the number stays
                // whole.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = line.name,
                        color = WarehouseTokens.stockInk,
                        fontSize = 15.sp,
                        lineHeight = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Позиции и, если есть, резерв
                    val detail = pluralStringResource(R.plurals.pcard_positions, line.positions, line.positions) +
                        if (line.reserved > 0) " · " + stringResource(R.string.inspector_cell_reserved, line.reserved) else ""
                    // Example: 4 positions and 2 reserved join as the positions plural, " · " and
                    // the reserved string. With 0 reserved only the plural is shown.
                    Text(
                        text = detail,
                        color = WarehouseTokens.stockInkSecondary,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                    )
                }
                // The total is right-aligned with the units caption below it.
                Column(horizontalAlignment = Alignment.End) {
                    // The owner's total quantity, grouped like the other counts.
                    Text(
                        text = grouped(line.qty),
                        color = WarehouseTokens.stockInk,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                        style = cardTnum,
                        softWrap = false,
                        maxLines = 1,
                    )
                    // The units caption is hidden in dense mode, leaving the bare number.
                    if (!dense) Text(
                        text = stringResource(R.string.pick_qty_units),
                        color = WarehouseTokens.stockInkSecondary,
                        fontSize = 14.sp,
                    )
                }
            }
            // The bar shows the owner's reserved share of the owner's total.
            if (!dense) ReserveBar(line.reserved, line.qty)
        }
    }
}

/**
 * Инициалы владельца без легал-формы: кавычки убираются, короткие слова
 * из одних заглавных отбрасываются, берутся первые буквы двух первых слов.
 */
fun initials(name: String): String {
    // Example: LLC "Acme Trading" loses its quotes and splits on whitespace. LLC is three
    // capitals, so it is dropped, leaving Acme and Trading.
    val words = name.replace(Regex("[«»\"]"), "")
        .split(Regex("\\s+"))
        .filter { it.isNotBlank() && !(it.length <= LEGAL_FORM_MAX && it.all(Char::isUpperCase)) }
    // The first letters of at most two words, uppercased: Acme Trading gives "AT", and a single
    // word "acme" gives "A". A name made only of short capitalised words or blanks yields an empty
    // string.
    return words.take(2).joinToString("") { it.take(1) }.uppercase()
}
