/*
 * Shared Compose building blocks for the place card: a breadcrumb row of chips, styled code
 * strings, group containers, block headers, pills, skeleton placeholders and dock slot buttons.
 * `cardDense` compares the system `fontScale` with `CARD_DENSE_FONT_SCALE`, and the breadcrumb,
 * chips, block header and slots all consult it, so the whole card switches to its compact layout
 * at one threshold. `PlaceBreadcrumb` reads the dense flag once and hands it to each `CrumbChip`,
 * which picks an icon and a label by crumb kind. The annotated-string builders are plain
 * functions, not composables. Colors come from `WarehouseTokens` and `MaterialTheme`, and sizes
 * from `PlaceCard` and `Dimens`.
 */
package store.denco.assembler.ui.component.placecard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.ViewInAr
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceCardSlotBottom
import store.denco.assembler.ui.theme.PlaceCardSlotTop
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Общие примитивы карт места: хлебные крошки [PlaceBreadcrumb], док-кнопки [Slot],
 * заголовки блоков, пилюли вида, скелеты строк и размеченные коды.
 */

/** Порог `fontScale`, выше которого карта переходит в плотный режим ([cardDense]). */
const val CARD_DENSE_FONT_SCALE = 1.15f

/**
 * Test tags let UI tests find the breadcrumb row and its chips; every chip carries the same tag,
 * so tests match them as a group rather than one by one.
 */
const val PLACE_CRUMB_CHIP_TAG = "place_card_crumb_chip"
const val PLACE_CRUMB_TAG = "place_card_crumb"

/** Доля ширины короткой плашки скелета. */
private const val SKEL_SHORT = 0.7f

/** Стиль цифр карты (через `fontFeatureSettings`). */
val CardTnum = TextStyle(fontFeatureSettings = "")
/**
 * Both properties would otherwise compile to a JVM getter named `getCardTnum`, which is a
 * signature clash, so this getter is renamed; it returns the same `CardTnum` instance.
 */
@get:JvmName("cardTnumStyle")
val cardTnum get() = CardTnum

/**
 * The gradient is built once at file level from theme constants and shared by every `Main` slot,
 * instead of being rebuilt on each composition.
 */
private val slotGradient = Brush.verticalGradient(listOf(PlaceCardSlotTop, PlaceCardSlotBottom))

/** Плотный/обычный карточный режим — один порог на всю карту. */
@Composable
internal fun cardDense(): Boolean = LocalConfiguration.current.fontScale > CARD_DENSE_FONT_SCALE

/** Шрифт фиксированного размера, нейтрализующий системный fontScale. */
@Composable
internal fun fixedSp(sp: Float): TextUnit = (sp / LocalConfiguration.current.fontScale).sp

/**
 * Хлебные крошки: чипы по порядку с разделителем между соседними, шапка во всю ширину
 * с нижней линией. Пока цепочка не пришла (`crumbs == null`), рисуются два скелета.
 */
@Composable
internal fun PlaceBreadcrumb(crumbs: List<Crumb>?, onCrumb: (Crumb) -> Unit) {
    // The dense flag is read once here and passed to every chip, so the row height and the chip
    // labels follow the same threshold.
    val dense = cardDense()
    Row(
        Modifier
            .testTag(PLACE_CRUMB_TAG)
            .fillMaxWidth()
            .height(if (dense) PlaceCard.crumbDense else PlaceCard.crumb)
            .background(MaterialTheme.colorScheme.surface)
            .drawBehind { // нижняя граница шапки
                // The line runs along y = `size.height`, the bottom edge, with the hairline width
                // converted to pixels. Because `drawBehind` comes before `padding`, the line spans
                // the full row width, horizontal padding included.
                drawLine(WarehouseTokens.stockBorder, Offset(0f, size.height), Offset(size.width, size.height),
                    PlaceCard.hairline.toPx())
            }
            .padding(horizontal = Dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Пока цепочка не пришла — два серых скелета вместо чипов.
        (crumbs ?: List(2) { null }).forEachIndexed { i, crumb ->
            if (i > 0) Text("", color = WarehouseTokens.stockInkTertiaryLarge,
                fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // A null element means "not loaded": `List(2) { null }` yields two nulls, and each
            // becomes a skeleton box. The separator check only looks at `i > 0`, so one separator
            // is still drawn between the two skeletons. An empty non-null list draws nothing at
            // all.
            if (crumb == null) {
                // Фиксированный размер скелета, как у чипа по высоте.
                Box(Modifier.size(PlaceCard.crumbSkeleton, PlaceCard.crumbChip)
                    .background(WarehouseTokens.stockSpotlight, RoundedCornerShape(PlaceCard.kindPillRadius)))
            } else CrumbChip(crumb, dense) { onCrumb(crumb) }
        }
    }
}

/**
 * Чип-ссылка крошки: иконка уровня и подпись. Хит-зона — наружный бокс высотой не меньше
 * [PlaceCard.crumbChipTarget], видимый чип внутри — высотой [PlaceCard.crumbChip].
 */
@Composable
internal fun CrumbChip(crumb: Crumb, dense: Boolean, onClick: () -> Unit) {
    // Icon and label are picked as a pair by kind. In dense mode the rack shows its raw code
    // instead of the string-resource template, and the pallet shows only its last four characters;
    // for example, a code of "PAL0012345" gives "2345", and a code shorter than four characters is
    // shown whole.
    val (icon, text) = when (crumb.kind) {
        Crumb.Kind.Rack -> Icons.Outlined.Layers to
            if (dense) crumb.code else stringResource(R.string.pcard_title_rack, crumb.code)
        // A cell ignores dense mode and always uses the `dotted` form of its code.
        Crumb.Kind.Cell -> Icons.Outlined.GridView to dotted(crumb.code)
        Crumb.Kind.Pallet -> Icons.Outlined.ViewInAr to
            if (dense) "" + crumb.code.takeLast(4) else stringResource(R.string.pcard_title_pallet, crumb.code.takeLast(4))
    }
    // The outer box enforces a minimum touch height and owns the click, so the hit area and the
    // button role cover more than the smaller visible chip inside it.
    Box(
        Modifier
            .testTag(PLACE_CRUMB_CHIP_TAG)
            .heightIn(min = PlaceCard.crumbChipTarget)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            Modifier
                .height(PlaceCard.crumbChip)
                .background(WarehouseTokens.stockAccentSubtle, RoundedCornerShape(PlaceCard.kindPillRadius))
                .padding(start = Dimens.spaceXs, end = PlaceCard.crumbChipEnd),
            horizontalArrangement = Arrangement.spacedBy(PlaceCard.crumbGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description; the text beside it carries the meaning for
            // accessibility.
            Icon(icon, null, Modifier.size(PlaceCard.icon16), tint = WarehouseTokens.stockAccentText)
            Text(
                text = text, color = WarehouseTokens.stockAccentText,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                style = CardTnum,
            )
        }
    }
}

/** Код ячейки без префикса `DENCO:`, части заново склеены. */
internal fun dotted(code: String): String = code.removePrefix("DENCO:").split(*charArrayOf()).joinToString("")

/** Иконка уровня карты. */
internal fun kindIcon(level: CardLevel): ImageVector = when (level) {
    // Pallet, Cell and Rack get the same icons that `CrumbChip` uses for those kinds; Box has its
    // own icon.
    CardLevel.Pallet -> Icons.Outlined.ViewInAr
    CardLevel.Box -> Icons.Outlined.Inventory2
    CardLevel.Cell -> Icons.Outlined.GridView
    CardLevel.Rack -> Icons.Outlined.Layers
}


/** Код hu: начало бледное и мелкое, последние 4 знака крупные bold, первые два из них на 42%. */
internal fun huCodeAnnotated(code: String, ink: Color, big: TextUnit): AnnotatedString = buildAnnotatedString {
    // `takeLast(4)` and `dropLast(4)` split the code into a head and a tail of up to four
    // characters. For example, "HU12345678" gives the head "HU1234" and the tail "5678". If the
    // code has four characters or fewer, the head is empty and the whole code becomes the tail.
    val suffix = code.takeLast(4)
    // The head is fixed at 14sp whatever `big` is, and drawn in `ink` at 50% alpha.
    withStyle(SpanStyle(color = ink.copy(alpha = 0.5f), fontSize = 14.sp, fontWeight = FontWeight.Medium)) {
        append(code.dropLast(4))
    }
    // The outer span sets only size, weight and letter spacing, not color, so the last two
    // characters take the color of the `Text` that shows the string.
    withStyle(SpanStyle(fontSize = big, fontWeight = FontWeight.Bold, letterSpacing = (-1.4).sp)) {
        // Nested spans merge: "56" in the example keeps the big bold style and gains `ink` at 42%
        // alpha, while "78" is appended with no extra color.
        withStyle(SpanStyle(color = ink.copy(alpha = 0.42f))) { append(suffix.take(2)) }
        append(suffix.drop(2))
    }
}

/** Код ячейки: части крупным bold, между ними бледный разделитель. */
internal fun cellCodeAnnotated(code: String, ink: Color, big: TextUnit): AnnotatedString {
    // `removePrefix` only strips the prefix when it is present; otherwise the code is used as is.
    val body = code.removePrefix("DENCO:")
    return buildAnnotatedString {
        withStyle(SpanStyle(fontSize = big, fontWeight = FontWeight.Bold, letterSpacing = (-0.9).sp)) {
            // Each part goes inside the big bold span. A separator span comes before every part
            // but the first, and its Medium weight and 45% alpha override the outer Bold for that
            // separator only.
            body.split(*charArrayOf()).forEachIndexed { i, ch ->
                if (i > 0) withStyle(SpanStyle(color = ink.copy(alpha = 0.45f), fontWeight = FontWeight.Medium)) { append("") }
                append(ch)
            }
        }
    }
}

/** Группа-карточка: боковые отступы, зазор снизу [PlaceCard.groupGap], тень и фон surface
 *  со скруглением [PlaceCard.group]. */
@Composable
internal fun CardGroup(content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters here. The padding comes first, so it acts as a margin outside the
    // shadow, and `fillMaxWidth` then fills the width that is left. The shadow and the background
    // use the same rounded shape, so the shadow follows the visible corners.
    Column(
        Modifier.padding(horizontal = Dimens.spaceXs).padding(bottom = PlaceCard.groupGap)
            .fillMaxWidth()
            .shadow(elevation = PlaceCard.elevGroup, shape = RoundedCornerShape(PlaceCard.group))
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(PlaceCard.group)),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/** Тонкий разделитель цвета stock-border. */
@Composable
internal fun CardHair() = HorizontalDivider(thickness = PlaceCard.hairline, color = WarehouseTokens.stockBorder)

/** Заголовок блока: фон stock-ground, название (заголовок для семантики) и значение 14/700;
 *  целевое название — accent, прочее — secondary. `fill=false` — название ужимается под значение. */
@Composable
internal fun CardBlockHeader(
    title: String,
    total: String,
    take: Boolean,
) = Row(
    Modifier.fillMaxWidth()
        .heightIn(min = if (cardDense()) PlaceCard.blockHeaderDense else PlaceCard.blockHeader)
        .background(WarehouseTokens.stockGround)
        .padding(start = Dimens.spaceMd, end = PlaceCard.headerEnd),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically,
) {
    // `weight(1f, fill = false)` lets the title use at most the space left after the total is
    // measured, without stretching, so a long title is cut to one line while the total keeps its
    // natural width. `heading()` lets screen readers jump between block headers. `take` switches
    // the title color to accent.
    Text(
        text = title, modifier = Modifier.weight(1f, fill = false).semantics { heading() },
        color =
        if (take) WarehouseTokens.stockAccentText else WarehouseTokens.stockInkSecondary,
        fontSize = 14.sp, fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
    // The total has no weight, so it is always measured at its full width and stays at the right
    // because of `SpaceBetween`.
    Text(
        text = total, color = WarehouseTokens.stockInk,
        fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, style = CardTnum,
    )
}

/** Последние [len] знаков кода, с необязательным префиксом цвета ink-tertiary-large. */
internal fun keyAnnotated(code: String, len: Int, ellipsis: Boolean = true): AnnotatedString = buildAnnotatedString {
    // With `ellipsis` true, which is the default, a styled prefix span comes before the code.
    // `takeLast(len)` returns the whole code when it is shorter than `len`, and throws when `len`
    // is negative.
    if (ellipsis) withStyle(SpanStyle(color = WarehouseTokens.stockInkTertiaryLarge, fontWeight = FontWeight.SemiBold)) { append("") }
    append(code.takeLast(len))
}

/** Пилюля вида единицы: 14/700, разрядка 0.4, accent-фон когда [pallet],
 *  иначе spotlight/ink-secondary. Одна строка. */
@Composable
internal fun TypePill(text: String, pallet: Boolean) = Text(
    text = text, modifier = Modifier
        .background(
            if (pallet) WarehouseTokens.stockAccentSubtle else WarehouseTokens.stockSpotlight,
            RoundedCornerShape(PlaceCard.typePillRadius),
        )
        .padding(horizontal = PlaceCard.typePillPadH, vertical = Dimens.spaceXxxs),
    color = if (pallet) WarehouseTokens.stockAccentText else WarehouseTokens.stockInkSecondary,
    fontSize = 14.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.4.sp, maxLines = 1,
)

/** Скелет строки: столбец плашек (ключ, полная и короткая полосы) высотой ряда тейка
 *  и тайл-заглушка справа. */
@Composable
internal fun SkeletonTakeRow() = Row(
    Modifier.fillMaxWidth().height(PlaceCard.takeRow).padding(PlaceCard.rowPadV),
    horizontalArrangement = Arrangement.spacedBy(PlaceCard.rowColGap),
    verticalAlignment = Alignment.Top,
) {
    // The column takes all the width left after the tile, which has only a minimum width, and the
    // three bars are stacked with an `spaceXs` gap between them.
    Column(
        Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        Box(Modifier.size(PlaceCard.skelKey, PlaceCard.skelKeyH).background(WarehouseTokens.stockSpotlight, RoundedCornerShape(PlaceCard.sizePillRadius)))
        Box(Modifier.fillMaxWidth().height(PlaceCard.skelBar).background(WarehouseTokens.stockSpotlight, RoundedCornerShape(PlaceCard.sizePillRadius)))
        // The short bar fills `SKEL_SHORT` of the column width; for example, a 200dp column gives
        // a 140dp bar.
        Box(Modifier.fillMaxWidth(SKEL_SHORT).height(PlaceCard.skelBar).background(WarehouseTokens.stockSpotlight, RoundedCornerShape(PlaceCard.sizePillRadius)))
    }
    // Inside a row of fixed height, `fillMaxHeight` makes the tile as tall as the row minus its
    // padding.
    Box(Modifier.fillMaxHeight().widthIn(min = PlaceCard.tile).background(WarehouseTokens.stockSpotlight, RoundedCornerShape(PlaceCard.tileRadius)))
}

/** Сноска под блоком: secondary-текст 14/20 с отступами. */
@Composable
internal fun CardNote(text: String) = Text(
    text = text, modifier = Modifier.padding(
        start = PlaceCard.headerEnd, top = Dimens.spaceXxs, end = PlaceCard.headerEnd, bottom = Dimens.spaceXs,
    ),
    color = WarehouseTokens.stockInkSecondary,
    fontSize = 14.sp, lineHeight = 20.sp,
)

/** Док-слот: фон/рамка по [kind], необязательная стрелка, подпись по центру до двух строк.
 *  Варианты main/outlined/off — SemiBold, [SlotKind.Text] — Medium. */
@Composable
internal fun RowScope.Slot(
    label: String,
    kind: SlotKind,
    weight: Float,
    enabled: Boolean,
    arrow: Boolean = false,
    fontSize: TextUnit? = null,
    onClick: () -> Unit,
) {
    // One shape serves the clip and the border, so the background, the outline and the click
    // ripple all share the same rounded corners.
    val shape = RoundedCornerShape(PlaceCard.kindPillRadius)
    // The weight sets the slot's share of the dock row. The clip comes before the background and
    // `clickable`, so both are rounded. The padding comes after `clickable`, so the padded area is
    // also touchable. `enabled` only gates clicks; the look is set by `kind` alone.
    Row(
        Modifier
            .weight(weight)
            .height(PlaceCard.dockSlot)
            .clip(shape)
            .then(
                when (kind) {
                    // The `Text` kind adds no background or border, so only the label is drawn.
                    SlotKind.Main -> Modifier.background(slotGradient)
                    SlotKind.Outlined -> Modifier.border(PlaceCard.retryBorder, WarehouseTokens.stockAccentText, shape)
                    SlotKind.Off -> Modifier.background(WarehouseTokens.stockSpotlight)
                    SlotKind.Text -> Modifier
                },
            )
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = PlaceCard.slotPad),
        horizontalArrangement = Arrangement.spacedBy(PlaceCard.slotIconGap, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The arrow, when shown, sits before the label, and the two are kept centered as a group
        // with `slotIconGap` between them.
        if (arrow) {
            Icon(
                Icons.AutoMirrored.Outlined.ArrowForward, contentDescription = null,
                modifier = Modifier.size(PlaceCard.icon22),
                tint = when (kind) {
                    SlotKind.Main -> MaterialTheme.colorScheme.onPrimary
                    SlotKind.Outlined -> WarehouseTokens.stockAccentText
                    SlotKind.Off -> WarehouseTokens.stockIdleInk
                    SlotKind.Text -> WarehouseTokens.stockInkSecondary
                },
            )
        }
        // Размер: явный fontSize, иначе по плотному режиму карты
        Text(
            text = label, fontSize = fontSize ?: if (cardDense()) 14.sp else 15.sp,
            color = when (kind) {
                // The label colors match the arrow tints kind by kind, so the icon and the text
                // always agree. Up to two centered lines are allowed, with a 20sp line height.
                SlotKind.Main -> MaterialTheme.colorScheme.onPrimary
                SlotKind.Outlined -> WarehouseTokens.stockAccentText
                SlotKind.Off -> WarehouseTokens.stockIdleInk
                SlotKind.Text -> WarehouseTokens.stockInkSecondary
            },
            fontWeight = if (kind == SlotKind.Text) FontWeight.Medium else FontWeight.SemiBold,
            textAlign = TextAlign.Center, lineHeight = 20.sp,
            maxLines = 2,
        )
    }
}
