/*
 * Builds the Compose rows of a place card: a captioned divider strip, a tappable container row, a
 * passive stock row, a tappable "near" navigation row and a retry row. All of them are stateless.
 * Callers pass in text that is already formatted and the click callbacks, and each row only lays
 * them out. ContainerRow is the only row that reads cardDense(), and that one flag switches its
 * medallion size, code font size and preview text. sizeName builds the bold-size-plus-name text
 * that callers can pass into a row.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.component.placecard.TypePill
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.cardTnum
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.component.placecard.keyAnnotated
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Размеры кода ячейки и количества (фиксированные sp, не масштабируются).
private const val CODE = 26f
/**
 * Code size used instead of CODE when cardDense() is true; both sizes share the CODE_LH line
 * height.
 */
private const val CODE_DENSE = 24f
private const val CODE_LH = 30f
/**
 * Size and line height for the "take" quantity in ContainerRow; they do not depend on density.
 */
private const val QTY_SP = 28f
private const val QTY_LH = 32f
/**
 * The caption's weight in CardStrip, set against weight 1 for each hairline. With 8 shares in
 * total, the caption may take up to 6/8 = 75% of the free width, and each hairline gets 1/8.
 */
private const val STRIP_TEXT_WEIGHT = 6f

// ── Card data-блоки: контейнер / короб / страйп / near-spot ────

/** Разделитель-полоса: hairline · приглушённая подпись · hairline. */
@Composable
fun CardStrip(text: String) {
    // The order is hairline, caption, hairline, so the caption sits between two lines of equal
    // weight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PlaceCard.stripGap),
    ) {
        // The left hairline; widthIn asks for a minimum of spaceXs so the line stays visible next
        // to a long caption.
        HorizontalDivider(
            modifier = Modifier.weight(1f).widthIn(min = Dimens.spaceXs),
            thickness = PlaceCard.hairline,
            color = WarehouseTokens.stockBorder,
        )
        Text(
            text = text,
            // Относительный вес центра, без растягивания на всю долю.
            modifier = Modifier.weight(STRIP_TEXT_WEIGHT, fill = false),
            color = WarehouseTokens.stockInkSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
        )
        // The right hairline mirrors the left one with the same weight and colour, which keeps the
        // caption centred in the row.
        HorizontalDivider(
            modifier = Modifier.weight(1f).widthIn(min = Dimens.spaceXs),
            thickness = PlaceCard.hairline,
            color = WarehouseTokens.stockBorder,
        )
    }
}

/** Тег строки короба (для тестов). */
const val PLACE_BOX_ROW_TAG: String = "place_card_box"

/** Тег строки контейнера (для тестов). */
const val PLACE_CONTAINER_ROW_TAG: String = "place_card_container"

/** Строка контейнера: № маршрута · код + тип · превью · количество «взять». */
@Composable
fun ContainerRow(
    routeNo: Int?,
    code: String,
    keyLen: Int,
    ellipsis: Boolean,
    type: String,
    pallet: Boolean,
    take: Int,
    preview: AnnotatedString,
    short: AnnotatedString,
    now: Boolean,
    onClick: () -> Unit,
    /** Первая строка группы. */
    first: Boolean = true,
    /** Последняя строка группы. */
    last: Boolean = true,
) {
    // Read once per composition; it picks the medallion size, the code font size, and short versus
    // preview text below.
    val dense = cardDense()
    // Строка «сейчас» подсвечивается accentSoft, остальные — surface.
    val container = if (now) PlaceV3.accentSoft else PlaceV3.surface
    // first and last go to groupItem together with the chosen background. The min height of
    // containerRow keeps a row from collapsing below that size, and the padding comes last so it
    // insets only the content.
    Row(
        modifier = Modifier
            .testTag(PLACE_CONTAINER_ROW_TAG)
            .groupItem(first = first, last = last, bg = container)
            .fillMaxWidth()
            .heightIn(min = PlaceCard.containerRow)
            .pressScaled(onClick = onClick)
            .padding(horizontal = PlaceV3.padH, vertical = PlaceV3.gap8),
        horizontalArrangement = Arrangement.spacedBy(PlaceCard.rowColGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // № маршрута — круглый «медальон» на stockSpotlight.
        if (routeNo != null) {
            // The medallion is drawn only when routeNo is non-null. When it is null, spacedBy adds
            // no gap, so the code column starts at the row's padding.
            Box(
                modifier = Modifier
                    .size(if (dense) PlaceCard.routeNoDense else PlaceCard.routeNo)
                    .background(WarehouseTokens.stockSpotlight, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The route number is printed as is, for example 12 becomes "12". maxLines = 1
                // keeps it on one line inside the fixed-size circle.
                Text(
                    text = routeNo.toString(),
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }

        // weight(1f) gives this column all the width left after the medallion and the quantity
        // block, so the code and preview are what get squeezed on narrow screens.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Код ячейки; tnum выравнивает ширину цифр.
                Text(
                    text = keyAnnotated(code, keyLen, ellipsis),
                    color = WarehouseTokens.stockInk,
                    fontSize = fixedSp(if (dense) CODE_DENSE else CODE),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.022).em,
                    lineHeight = fixedSp(CODE_LH),
                    softWrap = false,
                    maxLines = 1,
                    style = cardTnum,
                )
                // The type pill sits right after the code. The code itself never wraps (softWrap =
                // false, one line), so the two stay on a single line.
                TypePill(type, pallet)
            }
            // The full preview is shown in normal mode and the short variant in dense mode.
            // TextOverflow.Clip cuts overflowing text without an ellipsis.
            Text(
                text = if (dense) short else preview,
                color = PlaceV3.ink2,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                lineHeight = 18.sp,
            )
        }

        // ── Количество «взять» ──
        Column(
            modifier = Modifier.widthIn(min = PlaceCard.qtyBlock),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            // The take count is printed as given, for example take = 3 shows "3" above the take
            // label. The block's minimum width of qtyBlock keeps the right column the same width
            // across rows.
            Text(
                text = take.toString(),
                color = WarehouseTokens.stockInk,
                fontSize = fixedSp(QTY_SP),
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.6).sp,
                lineHeight = fixedSp(QTY_LH),
                maxLines = 1,
                style = cardTnum,
            )
            // A fixed label under the number, taken from resources.
            Text(
                text = stringResource(R.string.pcard_pill_take),
                color = PlaceV3.ink2,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                lineHeight = 16.sp,
            )
        }
    }
}

/** «Размер · Имя»: размер жирным, если задан. */
fun sizeName(size: String?, name: String): AnnotatedString = buildAnnotatedString {
    // isNullOrBlank treats null, "" and whitespace-only sizes as absent. For example, size "XL"
    // with name "Shirt" gives "XL · Shirt" with "XL" bold, and size null gives just "Shirt".
    if (!size.isNullOrBlank()) {
        withStyle(SpanStyle(color = WarehouseTokens.stockInk, fontWeight = FontWeight.Bold)) {
            append(size)
        }
        // The separator is appended only together with a size, so a name with no size never gets a
        // leading " · ".
        append(" · ")
    }
    append(name)
}

/** Спокойная строка: заголовок + тип, текст, размер и остаток. hit — подсветка успехом. */
@Composable
fun QuietRow(
    title: AnnotatedString?,
    type: String?,
    text: AnnotatedString,
    qty: Int,
    hit: Boolean = false,
    size: String? = null,
) {
    // Попадание (hit) — фон успеха, иначе — surface.
    val container = if (hit) WarehouseTokens.stockSuccessContainer else MaterialTheme.colorScheme.surface
    // Unlike ContainerRow and NearRow, this row takes no click handler. Its background is the
    // success container when hit is true and the theme surface otherwise.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PlaceCard.quietRow)
            .background(container)
            .padding(horizontal = Dimens.spaceMd, vertical = PlaceCard.rowPadV),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // With a null title the whole header line is skipped, and type is then ignored even if
            // it is set.
            if (title != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = title,
                        color = WarehouseTokens.stockInk,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        style = cardTnum, // tnum: ширина цифр кода в колонке не пляшет
                    )
                    // The pill here is always drawn with pallet = false.
                    if (type != null) {
                        TypePill(type, false)
                    }
                }
            }
            // The body text has no maxLines, so it wraps onto as many lines as it needs.
            Text(
                text = text,
                color = WarehouseTokens.stockInk,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 20.sp,
            )
            // Размер: null/пусто → без бейджа.
            if (!size.isNullOrBlank()) {
                // The badge appears only for a non-blank size, and it is always drawn with boxRow
                // = true.
                SizeBadge(size, boxRow = true)
            }
        }
        // «Имеет N шт.» — текущий остаток.
        Text(
            text = "${stringResource(R.string.pcard_have, qty)} ${stringResource(R.string.pick_qty_units)}",
            color = WarehouseTokens.stockInkSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            style = cardTnum,
        )
    }
}

/** Строка «рядом»: пин с иконкой, код, подпись и стрелка. */
@Composable
fun NearRow(
    icon: ImageVector,
    code: AnnotatedString,
    caption: AnnotatedString,
    onClick: () -> Unit,
    compact: Boolean = false,
) {
    // Нейтральная карточка-строка с переходом по клику.
    Row(
        modifier = Modifier
            .cardItem()
            .fillMaxWidth()
            .heightIn(min = if (compact) PlaceCard.nearCompact else PlaceCard.near)
            .pressScaled(onClick = onClick)
            .padding(horizontal = PlaceV3.padH, vertical = PlaceV3.gap8),
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.padH),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Пин: скруглённый квадрат с иконкой.
        Box(
            modifier = Modifier
                .size(if (compact) PlaceCard.nearPinCompact else PlaceCard.nearPin)
                .background(
                    WarehouseTokens.stockAccent,
                    RoundedCornerShape(PlaceV3.radiusPhoto),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative (contentDescription = null) and is tinted with the surface
            // colour so it stands out on the accent pin.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(PlaceCard.icon22), tint = PlaceV3.surface)
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
        ) {
            // The code is kept to one line, with tabular figures so the digits keep a stable
            // width.
            Text(
                text = code,
                color = WarehouseTokens.stockInk,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-0.011).em,
                lineHeight = 24.sp,
                maxLines = 1,
                style = cardTnum,
            )
            // The caption has no maxLines, so it can wrap; the row's min height is only a lower
            // bound.
            Text(
                text = caption,
                color = PlaceV3.ink2,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp,
            )
        }
        // The arrow comes from the AutoMirrored set, so it flips direction in right-to-left
        // layouts; it is decorative, with a null contentDescription.
        Icon(imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(PlaceCard.icon20), tint = PlaceV3.ink3)
    }
}

/** Значок-маркер места. */
val pinIcon: ImageVector
    get() = Icons.Outlined.Place

/** Строка «Повторить». */
@Composable
fun RetryRow(onClick: () -> Unit) {
    // The soft accent colour is passed to cardItem as the retry card's background.
    val wave = PlaceV3.accentSoft
    // spacedBy with CenterHorizontally centres the icon and label together as one group, keeping
    // the stripGap spacing between them. Dimens.targetSecondary sets the row's minimum height.
    Row(
        modifier = Modifier
            .cardItem(wave)
            .fillMaxWidth()
            .heightIn(min = Dimens.targetSecondary)
            .pressScaled(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(PlaceCard.stripGap, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and the label both use PlaceV3.link, so they read as one link-style action.
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = null,
            modifier = Modifier.size(PlaceCard.icon22),
            tint = PlaceV3.link, // линковый тон кнопок бейджей
        )
        // The label comes from the action_retry resource, and tapping anywhere on the row runs
        // onClick.
        Text(
            text = stringResource(R.string.action_retry),
            color = PlaceV3.link,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
