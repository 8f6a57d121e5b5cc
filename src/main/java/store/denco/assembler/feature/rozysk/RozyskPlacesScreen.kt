/*
 * Turns places and orphan state into Compose screens. PlacesBody picks a loading skeleton, an
 * error, an empty state or the paged list from RzUi.spots, and draws exactly one banner or the
 * offline plate over it. PlacesList puts NoPlaceRow and PlaceCard rows into a LazyColumn. It asks
 * RzActions for the next page when the last visible row comes within four items of the end, and it
 * jumps back to the top when the marketplace, filter or cabinet change. OrphansScreen lists
 * picked-but-unpacked items and unknown orphans, with the same skeleton and error states. Taps are
 * forwarded to callbacks from RzActions or to lambdas passed in by the caller.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBanner
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Locale
import store.denco.assembler.ui.component.rz.RzBadge
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzName
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.RzPhotoPlaceholder
import store.denco.assembler.ui.component.rz.RzScore
import store.denco.assembler.ui.component.rz.RzStatusStrip
import store.denco.assembler.ui.component.rz.invoke
import store.denco.assembler.ui.component.rz.RzZoneBadge
import store.denco.assembler.ui.component.rz.pressScale
import store.denco.assembler.ui.component.rz.rememberPressSource
import store.denco.assembler.ui.theme.RzType
import store.denco.assembler.ui.theme.accSoft
import store.denco.assembler.ui.theme.stBusy
import store.denco.assembler.ui.theme.stFree
import store.denco.assembler.ui.theme.stHeld
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.res.pluralStringResource
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.theme.RzPalette
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.ui.text.style.TextDecoration
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.shimmerAlpha
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzNotice
import androidx.compose.material.icons.outlined.CropFree
import androidx.compose.material.icons.outlined.LocationOn
import store.denco.assembler.ui.component.MarketplaceLogo

private const val SKELETON_ROWS = 3

/**
 * Opacity for crossed-out items; PlaceCard applies the same 0.5 value directly to a crossed card.
 */
private const val CROSSED_ALPHA = 0.5f

private const val PALLET_CODE = 14

/**
 * Preload distance in rows; PlacesList uses the same threshold of four when it decides that the
 * end of the list is near.
 */
private const val PRELOAD = 4

private const val THUMBS = 3

/** Стиль кода места в карточке места. */
private val PLACE_CODE = RzText.cd.copy(fontSize = 20.sp, fontWeight = FontWeight.W700)

/** Вкладка «Места»: список мест, скелетоны, пустые/ошибочные состояния,
 *  баннеры (undo / ошибка очистки / не найдено при сканировании) и offline-плашка поверх. */
@Composable
internal fun PlacesBody(ui: RzUi, a: RzActions, listState: LazyListState, modifier: Modifier = Modifier) {
    val spots = ui.spots; val queue = ui.queue
    val palette = rzPalette(); val dev = rzDev()
    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            val data = spots.data
            // Branch order matters: a first load with no data shows the skeleton, and a failure
            // with no data shows the error. Once any data exists, the content stays up even while
            // a later refresh is loading or after it has failed. When loading is false and both
            // data and failure are null, nothing is drawn in this column.
            when {
                spots.loading && data == null -> PlacesSkeleton(dev.pad)
                data == null && spots.failure != null -> QueueError(spots.failure, a.retrySpots)
                data != null -> {
                    val queueEmpty = data.counters.lines == 0 && data.counters.noPlaceLines == 0 && queue.activeFilters == 0
                    if (!queueEmpty) RzFilterStrip(ui.filterModel(places = true), a)
                    // The weight gives the list area the height left under the filter strip, so
                    // the progress bar below lines up with the top of the list and not with the
                    // top of the tab.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        when {
                            queueEmpty -> QueueEmpty(a)
                            // The queue has content but the current filters leave no places, so
                            // the filtered empty state with a reset action is shown instead of an
                            // empty list.
                            spots.items.isEmpty() -> PlacesEmptyFiltered(queue, data, a)
                            else -> PlacesList(spots, queue, a, listState, dev.pad)
                        }
                        // During a refresh or page load with data already present, the content
                        // stays visible and only a thin bar with a transparent track is drawn over
                        // its top edge.
                        if (spots.loading) {
                            LinearProgressIndicator(Modifier.fillMaxWidth().height(Rz.progressH).align(Alignment.TopCenter), color = palette.acc, trackColor = Color.Transparent)
                        }
                    }
                }
            }
        }
        when {
            // Undo of the crossed-out place.
            spots.undo != null -> RzBanner(
                text = stringResource(R.string.rz_crossed_done, spots.undo.code),
                action = stringResource(R.string.remove_return),
                onAction = a.undoSpotEmpty,
            )
            // The when picks a single overlay by priority: undo first, then the clear failure,
            // then the scan miss. The offline plate is drawn only when none of these is set.
            spots.emptyFailure != null -> RzBanner(
                text = stringResource(R.string.rz_empty_failed),
                action = stringResource(R.string.action_retry),
                onAction = a.retrySpotEmpty,
            )
            // The scan-miss banner only informs: it has no action label and its action callback
            // does nothing.
            spots.scanMiss != null -> RzBanner(
                text = stringResource(R.string.rz_scan_miss, spots.scanMiss),
                action = null,
                onAction = {},
                icon = Icons.Outlined.WarningAmber,
            )
            else -> if (spots.failure != null && spots.data != null) {
                // Reached when a refresh failed while older data is still shown; the plate gets
                // the okAtMs value and a retry callback and is aligned to the bottom of the tab.
                OfflinePlate(spots.okAtMs, onRetry = a.retrySpots, modifier = Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}

/**
 * Renders the paged places list: optional no-place and picked summary rows, one PlaceCard per spot
 * in spots.ordered, and a trailing spinner row while more pages exist. Paging is driven by the
 * scroll position, not by the spinner row becoming visible.
 */
@Suppress("LongParameterList", "LongMethod")
@Composable
private fun PlacesList(
    spots: RzSpotsState,
    queue: RzQueueState,
    actions: RzActions,
    listState: LazyListState,
    pad: Dp,
) {
    val ordered = spots.ordered
    // Подгрузка и сброс скролла — только когда реально изменился набор/источник.
    val nearEnd by remember(listState, ordered.size) {
        // True when the last visible index is at least ordered.size - 4; with 20 spots, index 16
        // triggers it. Lazy indices also count the summary rows, so with both summary rows present
        // the trigger fires two spots earlier. An empty list has no visible items, gives 0 >= -4,
        // and so counts as near the end.
        derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= ordered.size - 4 }
    }
    // Keyed on nearEnd and size, so a request goes out once on each move into the near-end zone.
    // It goes out again after each page arrives if the user is still near the end.
    LaunchedEffect(nearEnd, ordered.size) {
        if (nearEnd && spots.hasMore) actions.loadMoreSpots()
    }

    val listMp = queue.mp
    val listFilter = queue.filter
    val listCabinet = queue.cabinet
    // Jumps to the top whenever the marketplace, filter or cabinet change. A LaunchedEffect also
    // runs when PlacesList first enters composition, so the shared listState is reset to the top
    // each time the list appears.
    LaunchedEffect(listMp, listFilter, listCabinet) { listState.scrollToItem(0) }

    LazyColumn(
        Modifier.fillMaxSize().widthIn(max = Rz.listMaxW),
        state = listState,
        contentPadding = PaddingValues(start = pad, top = Rz.spaceSm, end = pad, bottom = Rz.listBottomPad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        val pickedCount = spots.pickedCount
        // Picked lines get their own row, so they are subtracted from the no-place count and the
        // result is floored at zero. For example, 5 no-place lines with 2 picked give rows of 3
        // and 2, while 7 picked against 5 hides the no-place row.
        val noPlaceN = ((spots.data?.counters?.noPlaceLines ?: 0) - pickedCount).coerceAtLeast(0)
        // Both summary rows use fixed string keys and open the same orphans screen. Spot keys must
        // differ from these, because a LazyColumn rejects duplicate keys.
        if (noPlaceN > 0) item(key = "no-place") { NoPlaceRow(noPlaceN, actions.openOrphans) }
        if (pickedCount > 0) item(key = "picked") { NoPlaceRow(pickedCount, actions.openOrphans, true) }
        // Spots are keyed by spot.key, so item state and scroll position follow a spot across
        // reloads. A card is highlighted when its key matches the pinned detail.
        itemsIndexed(ordered, key = { _, it -> it.key }) { _, spot ->
            PlaceCard(spot, isCrossedArticle(spot, spots).crossed, actions.openSpot, selected = spot.key == spots.pinnedDetail?.key)
        }
        // This spinner row is appended only while spots.hasMore.
        if (spots.hasMore) item { Box(Modifier.fillMaxWidth().padding(Rz.spaceMd), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(Rz.iconMd)) } }
    }
}

/**
 * Карточка строки списка: статус-полоса, ячейка + бейдж под ней · мини-превью фото · название · строка товара · код.
 */
@Suppress("LongMethod")
@Composable
fun PlaceCard(
    spot: RozyskSpot,
    crossed: Boolean,
    onOpen: (RozyskSpot) -> Unit,
    selected: Boolean = false,
) {
    val p = rzPalette()
    // One interaction source feeds both pressScale and clickable, so the scale animation follows
    // the same presses that call onOpen.
    val press = rememberPressSource()
    RzCard(
        Modifier
            .pressScale(press)
            .fillMaxWidth()
            .alpha(if (crossed) 0.5f else 1f)
            .clickable(interactionSource = press, indication = LocalIndication.current, role = Role.Button) { onOpen(spot) },
        p,
        Rz.cardRadius,
        borderColor = if (selected) p.acc else p.line,
    ) {
        // Picks the marketplace with the highest activityScore and treats a missing score as 0.0.
        // Ties keep the earlier entry, so scores [null, 0.3, 0.3] select the second one. The
        // result is null only when the spot has no marketplaces.
        val topMp = spot.marketplaces.maxByOrNull { it.activityScore ?: 0.0 } ?: spot.marketplaces.firstOrNull()
        // Branch order decides the colour. Class D and the stale-day case give no colour, even for
        // an orphan. Otherwise an orphan is busy whatever its class, A is busy, B is held, and any
        // other class, including null, is free.
        val stripColor = when {
            spot.abcClass == "D" -> null                      // D — без цвета
            hasStaleDayColor(spot) -> null                    // «день в пути» — нейтрально
            spot.status == "orphan" -> p.stBusy
            spot.abcClass == "A" -> p.stBusy
            spot.abcClass == "B" -> p.stHeld
            else -> p.stFree
        }
        val zone = spot.zoneLetter
        RzStatusStrip(
            color = stripColor,
            modifier = Modifier.clip(RoundedCornerShape(Rz.cardRadius, 0.dp, 0.dp, Rz.cardRadius)),
        ) {
            val abc = spot.abcClass
            // ячейка дана → бейдж зоны; нет ячейки → плашка по мп; «—» только если мп нет.
            Column(Modifier.padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(spot.cellFirst, style = RzType.Cell, color = p.acc)
                    val cellRest = spot.cellRest
                    if (cellRest != null) {
                        // The rest is dimmed when the first part is "0" and the rest is below 10:
                        // "0" with "07" parses to 7 and is dimmed, while "0" with "12" keeps full
                        // colour. A rest that does not parse as a number counts as 0, so it is
                        // dimmed too.
                        val restIsSapTail = spot.cellFirst == "0" && (cellRest.toIntOrNull() ?: 0) < 10
                        Text(
                            " $cellRest",
                            style = RzType.CellDim,
                            color = if (restIsSapTail) p.acc.copy(alpha = 0.55f) else p.acc,
                        )
                    }
                }
                // The marketplace badge uses the top marketplace chosen above, so its label and
                // colours come from the entry with the highest activity score.
                if (zone != null) RzZoneBadge(zone)
                else if (topMp != null) RzBadge(zoneBadgeLabel(topMp), bg = zoneBadgeBg(topMp), fg = zoneBadgeFg(topMp))
                else Text("—", style = RzType.CassMeta, color = p.text)
                // ABC — кружок акцентом под меткой места, без D.
                if (abc != null && abc != "D") Box(Modifier.size(13.dp).clip(CircleShape).background(p.accSoft), contentAlignment = Alignment.Center) { RzText(abc, size = 8.sp, color = p.acc, weight = androidx.compose.ui.text.font.FontWeight.Bold) }
            }
        }

        Row(
            Modifier.fillMaxWidth().padding(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        ) {
            val photo = spot.topPhoto
            if (photo != null) RzPhoto(photo, 48.dp, Rz.photoQueueRadius) else RzPhotoPlaceholder(34.dp, 48.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                RzName(spot.displayName, size = 14.sp)
                // A missing combo line shows a dash, and the text is held to one line with an
                // ellipsis.
                Text(comboLine(spot) ?: "—", style = MaterialTheme.typography.labelSmall, color = p.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A missing vendor code becomes an empty string. Uppercasing with Locale.ROOT
                // gives the same result on any device locale, a Turkish one included.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) { RzScore(spot.vendorCode.orEmpty().uppercase(Locale.ROOT), 9.sp) }
            }
        }
    }
}

// Содержимое карточки места. В компактном режиме плашка возраста, строка паллета
// и ряд миниатюр не показываются.
@Composable
private fun PlaceCardContent(spot: RozyskSpot, compact: Boolean, palette: RzPalette) {
    // Высота строки — по детям, чтобы плашка возраста тянулась на всю карточку.
    Row(
        Modifier
            .heightIn(min = Rz.placeCardMinH)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The age tile is left out in compact mode, so the text column then starts at the row's
        // left edge.
        if (!compact) {
            AgeTile(spot.oldestAgeDays, Rz.ageW, Modifier.fillMaxHeight())
        }
        Column(
            Modifier
                .weight(1f)
                .padding(horizontal = Rz.spaceSm, vertical = Rz.cardInsetV),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
            horizontalAlignment = Alignment.Start,
        ) {
            // FlowRow lets the code, the kind chip and the general pill wrap onto a second line
            // when the card is narrow.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
            ) {
                // compact is passed as the done flag, so in compact mode the location code is
                // drawn struck through.
                placeCardFlowRow(spot, compact, palette)
            }

            // Агрегат: «N заказов · M товаров».
            val meta = listOf(
                pluralStringResource(R.plurals.rz_orders_count, spot.ordersCount, spot.ordersCount),
                pluralStringResource(R.plurals.rz_goods_count, spot.skus.size, spot.skus.size),
            ).joinToString(" · ")
            // Each count is passed twice to pluralStringResource: once to pick the plural form and
            // once as the format argument.
            Text(meta, color = palette.t2, style = RzText.cab)

            // Первая группа единиц, стоящая на паллете: код паллета, число коробов и штук.
            if (!compact) {
                // Only the first group from treeGroups() that has a pallet is shown; when no group
                // has one, the row is left out.
                spot.units.treeGroups().firstOrNull { it.pallet != null }?.let { group ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RzCode(group.pallet ?: "", 14)
                        // The box count selects the plural form, and qty is formatted through a
                        // separate string resource; both follow the pallet code after a chevron.
                        Text(
                            "› " + pluralStringResource(
                                R.plurals.rz_tr_boxes, group.boxes.size, group.boxes.size,
                            ) + " · " + stringResource(R.string.rz_tr_qty, group.qty),
                            color = palette.t2,
                            style = RzText.cab,
                        )
                    }
                }
            }

            // До трёх миниатюр товаров, остальные — чипом «+N»; рядом пилюля прочих заказов места.
            if (!compact) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                        verticalAlignment = Alignment.Top,
                    ) {
                        spot.skus.take(3).forEach { sku ->
                            RzPhoto(sku.imageUrl, Rz.placeThumb, Rz.radiusFull)
                        }
                        // For example, five SKUs give three thumbnails and a "+2" chip.
                        if (spot.skus.size > 3) {
                            Box(
                                Modifier
                                    .size(Rz.placeThumb)
                                    .clip(RoundedCornerShape(Rz.radiusFull))
                                    .background(palette.overlay),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("+${spot.skus.size - 3}", color = palette.t2, style = RzText.chip)
                            }
                        }
                    }
                    // The pill counts the other orders at this place, so 4 orders show 3 and a
                    // single order shows no pill.
                    if (spot.ordersCount > 1) {
                        RzPill(
                            stringResource(R.string.rz_along, spot.ordersCount - 1),
                            RzPillTone.Declared,
                        )
                    }
                }
            }
        }
    }
}

/** Содержимое FlowRow карточки места: код, тип места и пометка общего места. [done] — код перечёркнут. */
@Composable
internal fun FlowRowScope.placeCardFlowRow(spot: RozyskSpot, done: Boolean, p: RzPalette) {
    // Strikethrough is added to the shared place-code style only when done is true.
    Text(
        spot.locationCode,
        modifier = Modifier.align(Alignment.CenterVertically),
        color = p.text,
        style = PLACE_CODE.copy(textDecoration = if (done) TextDecoration.LineThrough else null),
    )
    // The chip sits in a Box so that the vertical-centre alignment from FlowRowScope can be
    // applied to it.
    Box(Modifier.align(Alignment.CenterVertically), contentAlignment = Alignment.TopStart) {
        RzChip(spotKind(spot))
    }
    // The general pill appears only for spots flagged general.
    if (spot.general) Box(Modifier.align(Alignment.CenterVertically), contentAlignment = Alignment.TopStart) {
        RzPill(stringResource(R.string.rz_general), RzPillTone.Wait)
    }
}

/** Короткая подпись типа места для чипа. */
@Composable
fun spotKind(spot: RozyskSpot): String = stringResource(
    when {
        // Zone type is checked before kind, so a container in a RECEIVING zone is labelled as
        // receiving. Any kind other than container or pallet, including null, falls back to the
        // cell label.
        spot.zoneType == "RECEIVING" -> R.string.wms_receiving_title
        spot.zoneType == "RETURNS" -> R.string.rz_kind_returns
        spot.kind == "container" -> R.string.stk_kind_container
        spot.kind == "pallet" -> R.string.wms_container_type_pallet
        else -> R.string.stk_kind_cell
    }
)

/** Строка «место не указано» со счётчиком [count]; тап вызывает [onClick].
 * [picked] — иконка и подпись уже собранной группы вместо предупреждения. */
@Composable
fun NoPlaceRow(count: Int, onClick: () -> Unit, picked: Boolean = false) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    val source = rememberPressSource()
    // Modifier order matters. clip comes before background and clickable, so both the fill and the
    // ripple follow the rounded shape. padding comes last, so the whole row, padding included, is
    // the touch target.
    Row(
        Modifier
            .pressScale(source)
            .fillMaxWidth()
            .heightIn(min = Rz.clientRowMin)
            .clip(shape)
            .background(p.warnBg)
            .border(Rz.hairline, p.warnSolid, shape)
            .clickable(
                interactionSource = source,
                indication = LocalIndication.current,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Picked rows swap the warning icon for a person icon but keep the warning tint, fill and
        // border.
        Icon(
            if (picked) Icons.Outlined.Person else Icons.Outlined.WarningAmber,
            null, Modifier.size(Rz.iconMd), tint = p.warn,
        )
        Text(
            stringResource(if (picked) R.string.rz_tr_group_picked else R.string.rz_no_place_row),
            Modifier.weight(1f), color = p.text, style = RzText.stripName,
        )
        // The count is printed as a bare number between the label and the chevron.
        Text(count.toString(), color = p.text, style = RzText.sgCount)
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(Rz.iconSm), tint = p.t3)
    }
}

@Composable
private fun PlacesEmptyFiltered(state: RzQueueState, spots: RozyskSpots, actions: RzActions) {
    // When a cabinet is selected the message names it; otherwise the generic filtered-empty
    // message is used.
    val msg = state.cabinet
      ?.let { stringResource(R.string.rz_empty_cabinet, it) }
      ?: stringResource(R.string.rz_places_empty_filtered)
    Column(modifier = Modifier.fillMaxSize()) {
        // Here the no-place row shows the full noPlaceLines count, without subtracting picked
        // lines as PlacesList does. It appears only when that count is positive.
        if (spots.counters.noPlaceLines > 0) {
            Box(
                Modifier.padding(horizontal = rzDev().pad, vertical = Rz.spaceXs),
                contentAlignment = Alignment.TopStart,
            ) { NoPlaceRow(spots.counters.noPlaceLines, actions.openOrphans) }
        }
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The empty state quotes the total number of places from the counters and offers
            // resetFilters as its action.
            FilteredEmpty(
                msg,
                stringResource(R.string.rz_places_total, spots.counters.places),
                actions.resetFilters,
                rzPalette(),
            )
        }
    }
}

@Composable
private fun PlacesSkeleton(pad: Dp) {
    val p = rzPalette()
    // One shimmer alpha is applied to the whole column, so the strip and all card placeholders
    // pulse together.
    val a = shimmerAlpha()
    Column(
        Modifier.fillMaxSize().padding(horizontal = pad, vertical = Rz.spaceSm).alpha(a),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // The first placeholder takes the filter strip height and the three below take the minimum
        // place card height, so the layout shifts less when real content arrives.
        Box(
            Modifier.fillMaxWidth().height(Rz.stripH).clip(RoundedCornerShape(Rz.stripRadius)).background(p.overlay),
        )
        repeat(3) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(Rz.placeCardMinH)
                    .clip(RoundedCornerShape(Rz.cardRadius))
                    .background(p.raised),
            )
        }
    }
}

@Composable
fun OrphansScreen(state: RzOrphansState, a: RzActions) {
    val p = rzPalette()
    val data = state.data
    // The subtitle joins the total with the oldest item age. With total 12 and ages 3 and 9, it is
    // "12" followed by the oldest-age text for 9. With no items it is just "12", and with no data
    // it is null.
    val sub =
        data?.let {
            listOfNotNull(
                "${it.total}",
                it.items.maxOfOrNull { o -> o.ageDays }
                    ?.let { d -> stringResource(R.string.rz_place_oldest, d) },
            ).joinToString(" · ")
        }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        RzBar(stringResource(R.string.rcv_no_place), sub, a.back)
        // A failure without data shows the error, and any other state without data shows the
        // skeleton. Once data exists it is shown, even if a later load failed.
        when {
            data == null && state.failure != null ->
                QueueError(state.failure, a.retryOrphans)
            data == null ->
                PlacesSkeleton(rzDev().pad)
            else -> Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                ScanHint(stringResource(R.string.rz_orphans_hint))
                // The wrong-item notice appears only for that error type and quotes the scanned
                // value in its body.
                if (state.error is RzScanError.WrongItem) {
                    RzNotice(
                        stringResource(R.string.rz_err_item_title),
                        Icons.Outlined.WarningAmber,
                        true,
                    ) {
                        Text(
                            text = stringResource(R.string.rz_err_item_body, state.error.scanned),
                            color = p.t2,
                            style = RzText.hint,
                        )
                    }
                }
                // Items picked but not packed are listed under their own group, above the rest.
                if (data.pickedNotPacked.isNotEmpty()) {
                    RzGroupHeader(
                        stringResource(R.string.rz_tr_group_picked),
                        data.pickedNotPacked.size,
                        stringResource(R.string.rz_tr_group_picked_sub),
                        RzPillTone.Seek,
                    )
                    data.pickedNotPacked.forEach { pk ->
                        RzPickedListCard(pk, a.openPicked)
                    }
                    // The unknown header is drawn only under the picked group, so with no picked
                    // items the unknown cards follow the hint without a header.
                    if (data.unknown.isNotEmpty()) {
                        RzGroupHeader(
                            stringResource(R.string.rz_tr_group_unknown),
                            data.unknown.size,
                            stringResource(R.string.rz_tr_group_unknown_sub),
                            RzPillTone.Wait,
                        )
                    }
                }
                // Unknown orphans are listed in every case, after the picked group when there is
                // one.
                data.unknown.forEach { o -> OrphanCard(o, a.openOrphan) }
                // The shown-of footer appears when data.total is larger than data.items.size. It
                // compares against data.items, not against the two lists drawn above.
                if (data.total > data.items.size) {
                    Text(
                        text = stringResource(R.string.rz_shown_of, data.items.size, data.total),
                        modifier = Modifier.fillMaxWidth(),
                        color = p.t3,
                        textAlign = TextAlign.Center,
                        style = RzText.cab,
                    )
                }
            }
        }
    }
}

@Composable
fun ScanHint(
    text: String,
    modifier: Modifier = Modifier,
    content: @Composable (() -> Unit)? = null,
) {
    val palette = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .border(Rz.hairline, palette.line2, shape)
            .padding(Rz.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Outlined.CropFree, contentDescription = null,
                modifier = Modifier.size(Rz.iconSm), tint = palette.acc,
            )
            Text(text, color = palette.t2, style = RzText.hint)
        }
        // Optional content is drawn under the icon row inside the same bordered box; when it is
        // null, only the hint row is shown.
        content?.invoke()
    }
}

@Composable
private fun OrphanCard(orphan: RozyskOrphan, onOpen: (RozyskOrphan) -> Unit) {
    val palette = rzPalette()
    // Only the first history entry is used; with an empty history, the card shows a fixed caption
    // instead of a status row.
    val trace = orphan.history.firstOrNull()
    // The click lambda is remembered per orphan and callback, so clickable gets the same instance
    // on each recomposition.
    val onClick = remember(orphan, onOpen) { { onOpen(orphan) } }
    RzCard(
        Modifier.fillMaxWidth().clickable(onClick = onClick, role = Role.Button),
        p = palette, radius = Rz.cardRadius,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BarcodeThumb(orphan.barcode, modifier = Modifier.size(Rz.placeThumb))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                Text(orphan.mpn, style = RzText.nmCard, color = palette.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (trace != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The trace action's enum name, lowercased, is passed to StatusBadge.
                        StatusBadge(trace.action.name.lowercase())
                        // The section is appended after a dot separator only when it is present;
                        // the text takes the remaining width and is cut with an ellipsis.
                        Text(
                            trace.location + (trace.section?.let { " · $it" } ?: ""),
                            color = palette.t2, style = RzText.cab,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                    }
                } else {
                    Text("только по сборкам · нет накладной", color = palette.t3, style = RzText.cab)
                }
            }
        }
    }
}

// Card body for an orphan order: age tile on the left, order details on the right.
@Composable
private fun OrphanCardBody(orphan: RozyskOrphan, p: RzPalette, pt: RozyskOrphanTrace?) {
    // The intrinsic minimum height makes the row as tall as its tallest child, with the place card
    // minimum as a floor.
    Row(
        modifier = Modifier
            .heightIn(min = Rz.placeCardMinH)
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        // The age tile fills the full row height, which the intrinsic-height row sets to match the
        // details column.
        AgeTile(
            orphan.ageDays,
            Rz.ageW,
            Modifier.fillMaxHeight(),
        )
        Column(
            modifier = Modifier.weight(1f)
                .padding(horizontal = Rz.spaceSm, vertical = Rz.cardInsetV),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            OrderNumber(orphan.mpOrderNumber)
            // A blank or missing product name falls back to the SKU code.
            Text(
                text = orphan.productName?.ifBlank { null } ?: orphan.skuCode ?: "",
                style = RzText.nmCard,
                color = p.text,
            )
            ProductChips(orphan.position())
            MarketplaceLogo(marketplace = orphan.marketplace, size = Rz.logoSm)
            // The last known location is shown only when a trace is present.
            pt?.let { t ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        Icons.Outlined.LocationOn, null,
                        modifier = Modifier.size(Rz.iconSm), tint = p.t3,
                    )
                    // The location code and the rzWhen text for the last move are joined with a
                    // dot, and a null value is dropped. When both are null, the last-known string
                    // gets an empty argument.
                    Text(
                        text = stringResource(
                            R.string.rz_last_known,
                            listOfNotNull(t.locationCode, rzWhen(t.lastMovedAt)).joinToString(" · "),
                        ),
                        style = RzText.cab, color = p.t2,
                    )
                }
            }
        }
    }
}
