package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PickGranularity
import store.denco.assembler.data.net.dto.granularityOf
import store.denco.assembler.feature.picking.placeCode
import store.denco.assembler.feature.picking.placeIsContainer
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/** Минимальное число цифр в короткой форме кода контейнера. */
private const val CONTAINER_SHORT_DIGITS = 4

/** Разделитель сегментов в текстовой подписи адреса. */
private const val SEGMENT_GAP = " · "

/** Разделители сегментов адреса: штрих, точка, слеш, подчёркивание, пробел и «·». */
private val SEGMENT_SEPARATORS = charArrayOf('-', '.', '/', '_', ' ', '·')

/**
 * Разделители адреса в том порядке, в каком они написаны между частями — один элемент на каждый
 * зазор: элемент i−1 стоит МЕЖДУ сегментами i−1 и i из [segmentLocation].
 * Берётся та же часть после последнего «:», что и в [segmentLocation], без разделителей по краям.
 * Подряд стоящие разделители считаются одним зазором.
 */
fun segmentSeparators(code: String?): List<String> =
    SEPARATOR_RUN
        .findAll((code ?: "").substringAfterLast(':').trim(*SEGMENT_SEPARATORS))
        .map { it.value }
        .toList()

/**
 * The "+" merges runs such as "-_" or " · " into one gap. This mirrors segmentLocation dropping
 * empty pieces, so segments and gaps stay aligned one-to-one.
 */
private val SEPARATOR_RUN = Regex("[${Regex.escape(String(SEGMENT_SEPARATORS))}]+")

/** Режет полный код на смысловые сегменты для посегментной отрисовки. "WH1:Zone_A-Rack-04-12" → [Zone, A, Rack, 04, 12]. */
fun segmentLocation(code: String?): List<String> =
    (code ?: "")
        .substringAfterLast(':')
        .split(*SEGMENT_SEPARATORS)
        .map(String::trim)
        .filter(String::isNotEmpty)

/**
 * Индекс первого сегмента текущего адреса, отличающегося от предыдущего (без учёта регистра).
 * 0 — предыдущего адреса нет; −1 — текущий адрес пуст или отличий нет.
 */
fun changedSegmentFrom(previous: String?, current: String?): Int {
    // Empty current is checked first, so it yields −1 even when there is no previous address.
    // Example: "A-1-2" after "A-1" gives 2, and "A-1" after "A-1-2" gives −1, because a shorter
    // current that matches the prefix counts as no change.
    val curr = segmentLocation(current)
    if (curr.isEmpty()) return -1
    val prev = segmentLocation(previous)
    if (prev.isEmpty()) return 0
    for (i in 0 until minOf(prev.size, curr.size)) {
        // Example: previous "WH1:Zone_A-Rack-04-12" and current "WH1:Zone_A-Rack-05-01" first
        // differ at index 3 ("04" vs "05"). Case is ignored, so "rack" equals "Rack".
        if (!prev[i].equals(curr[i], ignoreCase = true)) return i
    }
    // Предыдущий путь — префикс текущего: отличие начинается сразу за ним.
    return if (curr.size > prev.size) prev.size else -1
}

/**
 * Блок «ГДЕ» на стоп-карточке: адрес ячейки по сегментам с выделением изменившейся части,
 * контейнер (и паллета) строки или примечание о точности адреса. Для строк без места —
 * [UnplacedPlaceBlock], для строк без адреса — [SearchHint].
 */
@Composable
fun WhereBlock(
    row: MobilePickRowDto,
    previousLocationCode: String?,
    modifier: Modifier = Modifier,
    previousContainerCode: String? = null,
    /** Последнее место для буферной строки; показывается в примечании. */
    lastPlace: String? = null,
    /** Передаётся в [UnplacedPlaceBlock] для строк без места. */
    placeAccepted: Boolean = false,
) {
    // This is checked before the segment split, so unplaced rows never reach the address view,
    // even if they carry a location code.
    if (row.isUnplacedPlace()) {
        UnplacedPlaceBlock(row, placeAccepted, modifier)
        return
    }

    val curr = segmentLocation(row.locationCode)
    // Only locationCode feeds the segments. A row with nothing but locationLabel lands in
    // SearchHint, which shows that label.
    if (curr.isEmpty()) {
        SearchHint(row, modifier)
        return
    }
    val deepFrom = changedSegmentFrom(previousLocationCode, row.locationCode)
    // Comparison is case-sensitive. A null previous container with a present current one counts as
    // moved, and two nulls count as unchanged.
    val containerMoved = row.containerCode() != previousContainerCode
    // Buffer is tested first, so buffer rows get the buffer note whatever their granularity. Bin
    // rows are the only ones with a null note.
    val note = when {
        // Буфер: последнее место, если известно, иначе общая подсказка.
        row.isBuffer ->
            lastPlace
                ?.let { stringResource(R.string.pick_ui_buffer_last_place, it) }
                ?: stringResource(R.string.pick_ui_buffer_note)

        // Ячейка — точный адрес, примечание не нужно.
        row.granularityOf() == PickGranularity.Bin -> null

        // Зона — адрес приблизительный.
        row.granularityOf() == PickGranularity.Zone ->
            if (deepFrom < 0) stringResource(R.string.pick_ui_approx_same_zone)
            else stringResource(R.string.pick_ui_approx_zone)

        else -> stringResource(R.string.pick_ui_approx_unknown)
    }

    Address(row, curr, deepFrom, containerMoved, note, modifier)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Address(
    row: MobilePickRowDto,
    segments: List<String>,
    changedFrom: Int,
    containerChanged: Boolean,
    approxNote: String?,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
        val segStyle = tnum(MaterialTheme.typography.titleMedium)
        // FlowRow wraps long addresses and the trailing "same cell" tag onto further lines instead
        // of clipping them.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
        ) {
            AddressSegments(
                segments = segments,
                changedFrom = changedFrom,
                style = segStyle,
                separatorStyle = segStyle,
                muted = MaterialTheme.colorScheme.onSurfaceVariant,
                strong = MaterialTheme.colorScheme.onSurface,
                separators = segmentSeparators(row.locationCode),
            )
            // "Same cell" appears only for exact non-buffer addresses with no changed segment. An
            // approximate note replaces it otherwise.
            if (approxNote == null && changedFrom < 0) {
                Text(
                    text = stringResource(R.string.pick_ui_same_cell),
                    modifier = Modifier
                        .align(Alignment.Bottom)
                        .padding(start = Dimens.spaceXs),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
            }
        }
        val container = row.containerCode()
        // A container outranks the approximate note: when the row has a container, the note is not
        // shown at all.
        if (container != null) {
            // Паллета (если есть) — отдельной строкой над контейнером.
            val owner = row.palletCode()
            // The pallet line is never highlighted. Only the container line reflects a change from
            // the previous row.
            if (owner != null) ContainerLine(row, owner, changed = false, label = R.string.rcvb_own_pallet_word)
            ContainerLine(row, container, changed = containerChanged)
        } else if (approxNote != null) {
            Text(
                text = approxNote,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 2,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

/**
 * Сегменты адреса с их исходными разделителями между ними. Сегменты начиная с [changedFrom]
 * выделяются цветом [strong] и полужирным; остальные и разделители — цветом [muted].
 */
@Composable
fun AddressSegments(
    segments: List<String>,
    changedFrom: Int,
    style: TextStyle,
    separatorStyle: TextStyle,
    muted: Color,
    strong: Color,
    /** Разделитель ПЕРЕД i-м сегментом — элемент i−1; нет элемента — сегмент идёт без разделителя. */
    separators: List<String> = emptyList(),
) {
    // For i = 0, getOrNull(−1) returns null, so the first segment never has a leading separator.
    // Missing trailing entries just run segments together.
    segments.forEachIndexed { i, seg ->
        separators.getOrNull(i - 1)?.let { sep ->
            Text(text = sep, color = muted, style = separatorStyle)
        }
        // With changedFrom −1 nothing is emphasized, with 0 every segment is, and with 3 segments
        // 3 onward are.
        val emphasized = changedFrom >= 0 && i >= changedFrom
        Text(
            text = seg,
            color = if (emphasized) strong else muted,
            fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Normal,
            overflow = TextOverflow.Clip,
            style = style,
        )
    }
}

/** Код контейнера строки: код единицы хранения, иначе часть её штрихкода после последнего «:». */
fun MobilePickRowDto.containerCode(): String? =
    handlingUnitCode?.takeIf { it.isNotBlank() }
        ?: handlingUnitBarcode?.takeIf { it.isNotBlank() }
            ?.substringAfterLast(':')
            ?.takeIf { it.isNotBlank() }

/** Код паллеты строки — часть кода родительской единицы хранения после последнего «:». */
fun MobilePickRowDto.palletCode(): String? =
    parentHandlingUnitCode
        ?.substringAfterLast(':')
        ?.takeIf { it.isNotBlank() }

/** Отсканирован ли код паллеты этой строки (без учёта регистра и префикса до «:»). */
fun MobilePickRowDto.isPalletScan(scanned: String): Boolean {
    val pallet = palletCode() ?: return false
    // Both sides drop their part up to the last ":" and case is ignored, so "WH:P001" matches a
    // pallet "p001". A row without a pallet never matches.
    return pallet.equals(scanned.substringAfterLast(':'), ignoreCase = true)
}

/** Подпись места: короткая форма кода контейнера или сегменты адреса через «·». */
fun placeLabel(code: String, container: Boolean): String =
    if (container) containerShortForm(code.substringAfterLast(':'))
    else segmentLocation(code).joinToString(SEGMENT_GAP)

/** Подпись адреса строки: для строк без места — их короткая подпись, иначе сегменты адреса. */
fun MobilePickRowDto.addressLabel(): String =
    this.unplacedShortLabel()
        ?: segmentLocation(locationCode?.takeIf { it.isNotBlank() } ?: locationLabel).joinToString(SEGMENT_GAP)

/** Подпись места строки для сканирования. */
fun MobilePickRowDto.placeLabel(): String =
    this.unplacedShortLabel()
        ?: placeLabel(this.placeCode() ?: "", this.placeIsContainer())

/** Короткая форма кода контейнера: буквенный префикс + номер без ведущих нулей, дополненный до [CONTAINER_SHORT_DIGITS] цифр. */
fun containerShortForm(code: String): String {
    // The prefix is everything before the first digit, so in "A12B3" only "A" is the prefix and
    // "12B3" is the number part.
    val prefix = code.takeWhile { !it.isDigit() }
    // Only leading zeros of the number are dropped, then it is padded back to at least four digits
    // and never truncated. Examples: "BOX0012" → "BOX0012", "C7" → "C0007", "C123456" → "C123456",
    // "C000" → "C0000". A code with no digits keeps itself as the prefix and gets "0000" appended.
    return prefix + code.drop(prefix.length).trimStart('0').padStart(CONTAINER_SHORT_DIGITS, '0')
}

/**
 * Строка контейнера: подпись вида [label] и код. Хвост кода выделяется, если [changed] —
 * контейнер отличается от контейнера предыдущей строки.
 */
@Composable
private fun ContainerLine(row: MobilePickRowDto, code: String, changed: Boolean, label: Int = R.string.stk_kind_container) {
    val mutedColor = mutedInk(row)
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            stringResource(label),
            style = MaterialTheme.typography.labelSmall.copy(color = mutedColor, fontWeight = FontWeight.W400),
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier.alignByBaseline(),
        )
        val tail = barcodeTailStart(code)
        // The head is always muted. Only the tail switches to stopInk and semibold when the
        // container changed.
        HeadTailText(
            s = code,
            tailStart = tail,
            headStyle = tnum(MaterialTheme.typography.labelSmall)
                .copy(color = mutedColor, fontWeight = FontWeight.W400),
            tailStyle = tnum(MaterialTheme.typography.labelSmall).copy(
                color = if (changed) stopInk(row) else mutedColor,
                fontWeight = if (changed) FontWeight.W600 else FontWeight.Normal,
            ),
            modifier = Modifier.alignByBaseline(),
            headOverflow = TextOverflow.Clip,
        )
    }
}

/** Адрес ячейки не задан: подпись места или подсказка по типу адресации, плюс ссылка поставщика. */
@Composable
private fun SearchHint(row: MobilePickRowDto, modifier: Modifier = Modifier) {
    // Bin granularity has no own hint here and falls through to the generic one.
    val hint = when (row.granularityOf()) {
        PickGranularity.Zone -> stringResource(R.string.pick_ui_fallback_zone)
        PickGranularity.Supplier -> stringResource(R.string.pick_ui_fallback_supplier)
        else -> stringResource(R.string.pick_ui_fallback_unknown)
    }
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Outlined.Search,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconStatus),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        androidx.compose.foundation.layout.Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
            // A non-blank locationLabel always wins over the granularity hint.
            Text(
                text = if (!row.locationLabel.isBlank()) row.locationLabel else hint,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
            // The supplier reference line is skipped when it is null or blank.
            row.supplierRef?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = stringResource(R.string.pick_ui_supplier_ref, it),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = tnum(MaterialTheme.typography.bodyLarge),
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
            }
        }
    }
}
