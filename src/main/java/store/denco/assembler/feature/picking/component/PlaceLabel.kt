/*
 * Turns a pick-plan row whose goods have no physical place into display data and Compose UI.
 * isUnplacedPlace decides whether a row is in that state. placeHu derives the zone and the
 * shortened pallet and box codes, and both the one-line text label and UnplacedPlaceBlock read
 * them. The block shows the zone, a pill marker, one HuPlate per code that exists and a hint line.
 * No state is shared: every value is recomputed from the row on each call or recomposition.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Логика «не размещено»: зона/HU из строки плана.

private const val PALLET_WORD = "палета"
private const val BOX_WORD = "короб"
/**
 * Used as the zone name whenever the row's zoneName is null or blank.
 */
private const val ZONE_FALLBACK = "Приёмка"
private const val UNPLACED = "не размещено"

/** testTag блока «не размещено» и его плашек. */
const val UNPLACED_BLOCK_TAG = "pick_unplaced_block"
/**
 * Applied by HuPlate to the box and pallet rows, which only render when the matching code exists.
 */
const val UNPLACED_BOX_TAG = "pick_unplaced_box"
const val UNPLACED_PALLET_TAG = "pick_unplaced_pallet"

/** Помечена ли строка плана как нет физического места (BUFFER/RECEIVING/явный is_unplaced). */
fun MobilePickRowDto.isUnplacedPlace(): Boolean {
    // The zoneType match ignores case, so "receiving" also counts, and any one of the three
    // conditions is enough.
    val bufferZone = zoneType.equals("RECEIVING", ignoreCase = true)
    return isUnplaced || isBuffer || bufferZone
}

/**
 * Короткая проекция длинного кода HU для UI: «префикс…0001».
 */
fun shortHuCode(code: String): String {
    // Without a ':' the whole code is kept; otherwise everything up to and including the last
    // colon is dropped.
    val visible = code.substringAfterLast(':')
    val firstDigit = visible.indexOfFirst { it.isDigit() }
    if (firstDigit < 0) return visible // без цифр — показываем как есть
    // Example "BX000012": firstDigit is 2, the tail "000012" trims to "12" and pads to "0012",
    // giving "BX…0012". padStart never truncates, so "BX123456" stays "BX…123456". An all-zero
    // tail such as "BX0000" becomes "0000". Letters after the first digit are kept.
    val tail = visible.drop(firstDigit).trimStart('0').padStart(4, '0')
    return "${visible.substring(0, firstDigit)}…$tail"
}

/**
 * Builds the zone and shortened HU codes for a row. The 'P' prefix check runs on the raw container
 * code, before shortening.
 */
fun MobilePickRowDto.placeHu(): PlaceHu {
    val box = this.containerCode()
    val pallet = this.palletCode()
    // Контейнер с префиксом «P» без отдельной палеты считается палетой.
    val normalizedPallet = if (pallet == null && box?.startsWith("P", ignoreCase = true) == true) box else pallet
    // If the box was promoted, normalizedPallet no longer equals the null pallet, so the box is
    // cleared and the code appears only once. In every other case the box is kept, including when
    // a real pallet exists.
    val normalizedBox = if (normalizedPallet == pallet) box else null
    return PlaceHu(
        zone = zoneName?.takeIf { it.isNotBlank() } ?: ZONE_FALLBACK,
        pallet = normalizedPallet?.let { shortHuCode(it) },
        box = normalizedBox?.let { shortHuCode(it) },
    )
}

/** Однострочный Place-label: «зона · не размещено → палета … → короб …». */
internal fun MobilePickRowDto.unplacedShortLabel(): String? {
    // Rows that are not flagged yield null, so callers can pass any row.
    if (!isUnplacedPlace()) return null
    val hu = placeHu()
    // listOfNotNull drops a missing pallet or box, so a row with neither becomes just "zone · не
    // размещено" with no arrows.
    return listOfNotNull(
        "${hu.zone} · $UNPLACED",
        hu.pallet?.let { "$PALLET_WORD $it" },
        hu.box?.let { "$BOX_WORD $it" },
    ).joinToString(" → ")
}

/** Блок «не размещено»: зона, пометка, плашки палеты/короба и подсказка. */
@Composable
fun UnplacedPlaceBlock(
    row: MobilePickRowDto,
    placeAccepted: Boolean,
    modifier: Modifier = Modifier,
) {
    // The block renders from placeHu directly. All plates and the hint derive from this one value.
    val hu = row.placeHu()
    // На широком экране (≥360dp) плашки палеты/короба крупнее.
    val wide = LocalConfiguration.current.screenWidthDp >= 360
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag(UNPLACED_BLOCK_TAG)
            .padding(horizontal = Dimens.spaceLg, vertical = Dimens.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = hu.zone,
            color = WarehouseTokens.stockInk,
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 30.sp,
                fontWeight = FontWeight.W600,
            ),
        )
        // The clip and the border use the same 50% shape, so the outline follows the pill's fill.
        Text(
            text = stringResource(R.string.pl_unplaced),
            modifier = Modifier
                .clip(RoundedCornerShape(percent = 50))
                .background(WarehouseTokens.stockIdleContainer)
                .border(
                    BorderStroke(Dimens.placePillBorder, WarehouseTokens.stockBorder),
                    RoundedCornerShape(percent = 50),
                )
                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
            color = WarehouseTokens.stockInkSecondary,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 14.sp),
        )
        // The pallet plate appears only when a pallet code exists. Its font size and minimum
        // height step up when wide is true.
        hu.pallet?.let { pallet ->
            val palletSize = if (wide) 32.sp else 28.sp
            val palletMinHeight = if (wide) Dimens.placePalletPlateDt50 else Dimens.placePalletPlate
            // The pallet gets the accent colour only when it is the sole target. When a box
            // exists, the box plate takes the accent and the pallet goes to the idle colour.
            val isPrimaryTarget = hu.box == null
            HuPlate(
                label = stringResource(R.string.pl_pallet),
                code = pallet,
                fontSize = palletSize,
                fontWeight = FontWeight.W600,
                minHeight = palletMinHeight,
                containerColor = if (isPrimaryTarget) {
                    WarehouseTokens.stockAccentSubtle
                } else {
                    WarehouseTokens.stockIdleContainer
                },
                testTag = UNPLACED_PALLET_TAG,
            )
        }
        hu.box?.let { box ->
            val boxFontSize = if (wide) 52.sp else 42.sp
            val boxMinHeight = if (wide) Dimens.placeBoxPlateDt50 else Dimens.placeBoxPlate
            // The box plate is always accented and uses a larger, bolder font than the pallet,
            // e.g. 52sp against 32sp on a wide screen.
            HuPlate(
                label = stringResource(R.string.pl_box),
                code = box,
                fontSize = boxFontSize,
                fontWeight = FontWeight.W700,
                minHeight = boxMinHeight,
                containerColor = WarehouseTokens.stockAccentSubtle,
                testTag = UNPLACED_BOX_TAG,
            )
        }
        Text(
            text = when {
                // The branches are checked in order: an accepted place overrides everything, then
                // a box, then a pallet. The buffer note shows only when neither code exists.
                placeAccepted -> stringResource(R.string.pick_place_accepted_chip)
                hu.box != null -> stringResource(R.string.pl_scan_box_confirms)
                hu.pallet != null -> stringResource(R.string.pl_pile_on_pallet)
                else -> stringResource(R.string.pick_ui_buffer_note)
            },
            color = WarehouseTokens.stockInkSecondary,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 14.sp),
        )
    }
}

/**
 * Renders one full-width, rounded row with the label at the start and the code at the end. clip
 * comes before background so the fill takes the rounded shape. Padding is applied last, so it sits
 * inside the fill.
 */
@Composable
private fun HuPlate(
    label: String,
    code: String,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    minHeight: Dp,
    containerColor: Color,
    testTag: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .testTag(testTag)
            .clip(RoundedCornerShape(Dimens.spaceXs))
            .background(containerColor)
            .padding(horizontal = Dimens.spaceSm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = WarehouseTokens.stockInkSecondary,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall,
        )
        // The weighted spacer takes all the remaining width and pushes the code to the row's end.
        Spacer(Modifier.weight(1f))
        // softWrap=false with maxLines=1 keeps a long code on a single monospace line instead of
        // wrapping it.
        Text(
            text = code,
            color = WarehouseTokens.stockInk,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = fontSize,
                fontWeight = fontWeight,
                fontFamily = geistMono,
            ),
        )
    }
}
