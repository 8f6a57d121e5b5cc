/*
 * Builds and draws the pick target for the picking screen in Compose: a strip with the address
 * path, the target code and a scan hint, plus a separate quantity capsule. The
 * MobilePickRowDto.pickTarget extension turns a pick row into a PickTarget (code, kind, path).
 * PickTargetStrip then lays out that path, styling each level through isCodeLevel and adding the
 * nearby badge and the accepted chip. Its hint text comes from targetActionRes. Both composables
 * read the font scale from LocalDensity and switch to a denser layout at PICK_DENSE_FONT_SCALE.
 * The public tag constants let UI tests find each part.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.canon.CellCode
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.cellCodeStyle
import store.denco.assembler.ui.theme.pickDoneContainer
import store.denco.assembler.ui.theme.pickDoneInk
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Test tags for the strip, the code box, the quantity capsule and the nearby badge; changing a
 * value breaks tests that look nodes up by it.
 */
const val PICK_TARGET_STRIP_TAG = "pick_target_strip"

const val PICK_TARGET_CODE_TAG = "pick_target_code"

const val PICK_QTY_CAPSULE_TAG = "pick_qty_capsule"

const val PICK_NEARBY_BADGE_TAG = "pick_nearby_badge"

/** Порог fontScale, начиная с которого полоса переходит в плотный режим. */
const val PICK_DENSE_FONT_SCALE = 1.3f

/** Код контейнера с этим префиксом — паллета. */
private const val PALLET_PREFIX = "P"

/** Скругление капсул в процентах. */
const val CAPSULE = 50

/**
 * placeScanRequired is compared against these literals only; any other string falls through to the
 * kind-based hints in targetActionRes.
 */
private const val SCAN_NONE = "none"
private const val SCAN_CELL = "cell"

/**
 * Text sizes in sp; QTY_DENSE_SP replaces QTY_SP for the quantity when the font scale reaches the
 * dense threshold.
 */
private const val PATH_SP = 14
private const val PATH_LINE_SP = 20
private const val QTY_SP = 28
private const val QTY_DENSE_SP = 24

/**
 * Layout sizes come from the theme's spacing tokens, so changing a token resizes these parts too.
 */
private val STRIP_MIN_HEIGHT = Dimens.pickTargetStripHeight
private val PATH_MIN_HEIGHT = PrimitiveTokens.spacing5
private val PATH_GAP = PrimitiveTokens.spacing15
private val CAPSULE_HEIGHT = PrimitiveTokens.spacing10
private val BADGE_HEIGHT = PrimitiveTokens.spacing6
private val BADGE_ICON = PrimitiveTokens.spacing35
private val QTY_PAD = PrimitiveTokens.spacing35

/** Стиль уровней пути, похожих на код ячейки. */
private val PATH_CODE_STYLE =
    cellCodeStyle.copy(
        fontSize = PATH_SP.sp,
        lineHeight = PATH_LINE_SP.sp,
        fontWeight = FontWeight.W500,
        letterSpacing = 0.sp,
    )

/**
 * Полоса цели отбора: путь адреса, код цели и подсказка, что сканировать.
 *
 * Путь выложен в `FlowRow`, чтобы длинные уровни переносились целиком.
 * При крупном шрифте от пути остается только последний уровень.
 */
@Suppress("CognitiveComplexMethod", "LongMethod")
@Composable
fun PickTargetStrip(
    target: PickTarget,
    placeScanRequired: String,
    containersInPlace: Int,
    modifier: Modifier = Modifier,
    /** Место уже принято — в строке пути показывается отметка. */
    placeAccepted: Boolean = false,
) {
    // The comparison is inclusive, so a font scale of exactly 1.3 is already dense. takeLast(1)
    // keeps only the last level: a path [cell, pallet] shows just the pallet, and an empty path
    // stays empty.
    val denseType = LocalDensity.current.fontScale >= PICK_DENSE_FONT_SCALE
    val path = if (denseType) target.path.takeLast(1) else target.path
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = STRIP_MIN_HEIGHT)
                .background(MaterialTheme.colorScheme.surface)
                .testTag(PICK_TARGET_STRIP_TAG)
                .padding(horizontal = Dimens.spaceLg, vertical = Dimens.spaceXxs),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // Every level and separator is a single-line, non-wrapping Text, so FlowRow moves whole
        // items to the next line instead of breaking them.
        FlowRow(
            modifier = Modifier.fillMaxWidth().heightIn(min = PATH_MIN_HEIGHT),
            horizontalArrangement = Arrangement.spacedBy(PATH_GAP),
            verticalArrangement = Arrangement.Center,
        ) {
            // A separator goes before every level except the first, so n levels get n − 1
            // separators.
            path.forEachIndexed { index, level ->
                if (index > 0) {
                    Text(
                        text = stringResource(R.string.pick_target_path_separator),
                        style =
                            MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W500),
                        color = WarehouseTokens.stockInkTertiaryLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                    )
                }
                // Уровни, похожие на код, — стилем кода; остальные — с табличными цифрами.
                val levelStyle =
                    if (isCodeLevel(level)) {
                        PATH_CODE_STYLE
                    } else {
                        MaterialTheme.typography.bodySmall
                            .copy(fontWeight = FontWeight.W500).tnum()
                    }
                Text(
                    text = level,
                    style = levelStyle,
                    color = WarehouseTokens.stockInkSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                    softWrap = false,
                )
            }
            // onPallet reads the full target.path, not the trimmed one, so dense mode does not
            // change the badge wording. Only a container target built with both a cell and a
            // pallet code has two levels.
            NearbyBadge(containersInPlace, onPallet = target.path.size > 1)
            if (placeAccepted) {
                // The weighted Spacer takes the free width of its FlowRow line, which pushes the
                // chip to the end of that line.
                Spacer(Modifier.weight(1f))
                PlaceAcceptedChip()
            }
        }
        // The code sits in its own full-width box so the test tag marks only the code.
        Box(Modifier.fillMaxWidth().testTag(PICK_TARGET_CODE_TAG), contentAlignment = Alignment.TopStart) {
            CellCode(target.code)
        }
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = PATH_MIN_HEIGHT),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The when covers all three kinds with no else, so a new PickTargetKind must add a
            // label here.
            Text(
                text =
                    when (target.kind) {
                        PickTargetKind.Box -> stringResource(R.string.pick_target_kind_box)
                        PickTargetKind.Pallet -> stringResource(R.string.rcvb_own_pallet_word)
                        PickTargetKind.Cell -> stringResource(R.string.stk_kind_cell)
                    },
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
                color = WarehouseTokens.stockInk,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
            // The hint depends on both the scan mode and the kind; see targetActionRes for the
            // order of cases.
            Text(
                text =
                    stringResource(
                        targetActionRes(placeScanRequired, target.kind),
                    ),
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W500),
                color = WarehouseTokens.stockInkSecondary,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

/** Зеленая отметка принятого места. */
@Composable
private fun PlaceAcceptedChip() {
    // A circle shape on a short text gives a pill, colored with the pick-done container and ink
    // colors.
    Surface(
        shape = CircleShape,
        color = pickDoneContainer,
        contentColor = pickDoneInk,
    ) {
        Text(
            text = stringResource(R.string.pick_accept_ok_short),
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W700),
            maxLines = 1,
            overflow = TextOverflow.Clip,
            softWrap = false,
        )
    }
}

/**
 * Returns a string resource id, and the order of cases matters. "none" wins for any kind. "cell"
 * with a Box or Pallet asks to scan the cell. "cell" with a Cell falls through to the final else.
 * Any other mode gives the pallet-specific text for a Pallet and the else text for everything
 * else.
 */
fun targetActionRes(
    placeScanRequired: String,
    kind: PickTargetKind,
): Int =
    when {
        placeScanRequired == SCAN_NONE -> R.string.pick_target_scan_not_required
        placeScanRequired == SCAN_CELL && kind != PickTargetKind.Cell -> R.string.pick_target_scan_cell
        kind == PickTargetKind.Pallet -> R.string.pick_target_scan_him
        else -> R.string.pick_target_scan_her
    }

/**
 * Бейдж «+N»: сколько еще контейнеров на этом месте. Полный текст уходит в contentDescription.
 */
@Composable
private fun NearbyBadge(
    count: Int,
    onPallet: Boolean,
) {
    // count is the total number of containers at the place, including this one. A count of 0 or 1
    // draws nothing; a count of 4 gives nearby = 3.
    if (count <= 1) return
    // nearby is passed both as the plural quantity and as the format argument.
    val nearby = count - 1
    val label =
        pluralStringResource(
            if (onPallet) R.plurals.pick_target_more_boxes else R.plurals.pick_target_more_units,
            nearby,
            nearby,
        )
    // The long wording is never drawn; it only becomes the row's contentDescription.
    val full =
        pluralStringResource(
            if (onPallet) R.plurals.pick_target_more_boxes_full else R.plurals.pick_target_more_units_full,
            nearby,
            nearby,
        )
    Row(
        modifier =
            Modifier
                .heightIn(min = BADGE_HEIGHT)
                .clip(RoundedCornerShape(CAPSULE))
                .background(WarehouseTokens.stockAttentionContainer)
                .padding(horizontal = Dimens.spaceXs)
                .testTag(PICK_NEARBY_BADGE_TAG)
                // Короткая подпись не объясняет смысл — полный текст для TalkBack.
                .semantics { contentDescription = full },
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon's own description is null, so TalkBack reads only the row's full text.
        Icon(
            imageVector = Icons.Outlined.Inventory2,
            contentDescription = null,
            modifier = Modifier.size(BADGE_ICON),
            tint = WarehouseTokens.stockAttentionInk,
        )
        Text(
            text = label,
            style =
                MaterialTheme.typography.bodySmall
                    .copy(fontWeight = FontWeight.W600).tnum(),
            color = WarehouseTokens.stockAttentionInk,
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
    }
}

/**
 * Уровень пути похож на код: необязательная заглавная латинская буква, затем цифры,
 * точки, `·` и пробельные символы.
 */
private val CODE_LEVEL = Regex("^[A-Z]?[\\d.\\u00B7\\s]+$")

/**
 * Капсула количества: собранное, если оно уже есть, иначе заказанное.
 * При собранном рядом пишется «из N», иначе — единица измерения.
 */
@Composable
fun PickQtyCapsule(
    ordered: Int,
    picked: Int = 0,
    modifier: Modifier = Modifier,
) {
    // In dense mode the number shrinks from 28 sp to 24 sp, while the capsule keeps its minimum
    // height.
    val denseType = LocalDensity.current.fontScale >= PICK_DENSE_FONT_SCALE
    Row(
        modifier =
            modifier
                .heightIn(min = CAPSULE_HEIGHT)
                .clip(RoundedCornerShape(CAPSULE))
                .background(WarehouseTokens.stockAccentSubtle)
                .padding(horizontal = QTY_PAD)
                .testTag(PICK_QTY_CAPSULE_TAG),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only a positive picked value is shown; 0 or a negative value shows ordered. For example,
        // ordered 5 and picked 3 show "3", and ordered 5 and picked 0 show "5".
        Text(
            text = (if (picked > 0) picked else ordered).toString(),
            style =
                MaterialTheme.typography.headlineMedium.tnum().copy(
                    fontWeight = FontWeight.W600,
                    fontSize =
                        if (denseType) {
                            QTY_DENSE_SP.sp
                        } else {
                            QTY_SP.sp
                        },
                    color = WarehouseTokens.stockAccentText,
                ),
            maxLines = 1,
            overflow = TextOverflow.Clip,
            softWrap = false,
        )
        // The second text follows the same picked > 0 test: with picked 3 of ordered 5 it formats
        // the "of" string with 5, and with nothing picked it shows the units label in a larger
        // style.
        Text(
            text =
                if (picked > 0) {
                    stringResource(R.string.pick_place_qty_of, ordered)
                } else {
                    stringResource(R.string.pick_qty_units)
                },
            style =
                if (picked > 0) {
                    MaterialTheme.typography.bodySmall.tnum()
                } else {
                    MaterialTheme.typography.bodyMedium
                        .copy(fontWeight = FontWeight.W500)
                        .tnum()
                },
            color = WarehouseTokens.stockAccentText,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            softWrap = false,
        )
    }
}

/**
 * The whole string must match. "A12.3" and "12 · 4" match; "Rack" and "AB1" do not; "" and a lone
 * "A" do not, because at least one digit, dot, middle dot or whitespace must follow.
 */
fun isCodeLevel(level: String): Boolean = CODE_LEVEL.matches(level)

/**
 * Собирает [PickTarget] из строки отбора: сначала код контейнера, затем код паллеты,
 * затем адрес ячейки. Null — адреса нет совсем.
 *
 * Для буферной строки уровнем пути ячейки служит [bufferLabel], иначе [rackLabel].
 */
@Suppress("ReturnCount")
fun MobilePickRowDto.pickTarget(
    rackLabel: String?,
    bufferLabel: String,
): PickTarget? {
    // A blank address counts as no address.
    val cell = addressLabel().ifBlank { null }
    val containerCode = containerCode()
    val palletCode = palletCode()
    // Buffer rows always use bufferLabel, even when it is blank. Otherwise a null or blank
    // rackLabel becomes null and is dropped by listOfNotNull.
    val rack = if (isBuffer) bufferLabel else rackLabel?.ifBlank { null }
    // Precedence is container code, then pallet code, then cell address; with none of them there
    // is no target.
    return when {
        // Код контейнера с префиксом паллеты — паллета, иначе коробка.
        containerCode != null ->
            PickTarget(
                code = containerCode,
                kind =
                    if (containerCode.startsWith(PALLET_PREFIX, ignoreCase = true)) {
                        PickTargetKind.Pallet
                    } else {
                        PickTargetKind.Box
                    },
                path = listOfNotNull(cell, palletCode),
            )
        // A pallet-only target carries just the cell as its path, or an empty path without one.
        palletCode != null -> PickTarget(palletCode, PickTargetKind.Pallet, listOfNotNull(cell))
        // A cell target's path is the rack or buffer label, or empty when that label is null.
        cell != null -> PickTarget(cell, PickTargetKind.Cell, listOfNotNull(rack))
        else -> null
    }
}
