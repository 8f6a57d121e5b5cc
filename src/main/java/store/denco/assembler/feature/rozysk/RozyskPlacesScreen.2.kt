/*
 * Renders a paged list of places and the card used for each row. PlacesList turns the ordered
 * spots into a LazyColumn, puts up to two summary rows first, and asks for the next page when the
 * user scrolls near the end. It also jumps back to the top whenever the queue's mp, filter or
 * cabinet changes. PlaceCard draws one place as a card: a coloured status strip with the cell
 * label and a badge, then a photo, the name, a combo line and the vendor code. A tap passes the
 * spot to onOpen.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import store.denco.assembler.ui.component.rz.RzBadge
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzName
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.RzPhotoPlaceholder
import store.denco.assembler.ui.component.rz.RzScore
import store.denco.assembler.ui.component.rz.RzStatusStrip
import store.denco.assembler.ui.component.rz.RzText
import store.denco.assembler.ui.component.rz.RzZoneBadge
import store.denco.assembler.ui.component.rz.pressScale
import store.denco.assembler.ui.component.rz.rememberPressSource
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzType
import store.denco.assembler.ui.theme.rzPalette

@Suppress("LongParameterList", "LongMethod")
@Composable
private fun PlacesList(
    spots: RzSpotsState,
    queue: RzQueueState,
    actions: RzActions,
    listState: LazyListState,
    pad: Dp,
) {
    // The number of rows in ordered sets both the paging threshold and the key that rebuilds
    // nearEnd.
    val ordered = spots.ordered
    // Подгрузка и сброс скролла — только когда реально изменился набор/источник.
    val nearEnd by remember(listState, ordered.size) {
        // The last visible index counts the summary rows too. With 20 spots and no summary rows,
        // nearEnd turns true once index 16 is visible. An empty list gives 0 >= -4, so nearEnd is
        // true at once.
        derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= ordered.size - 4 }
    }
    // This effect is also keyed on size, so it runs again after each page arrives. Loading goes on
    // while the end is still in view and hasMore stays true.
    LaunchedEffect(nearEnd, ordered.size) {
        if (nearEnd && spots.hasMore) actions.loadMoreSpots()
    }

    val listMp = queue.mp
    val listFilter = queue.filter
    val listCabinet = queue.cabinet
    // LaunchedEffect also runs on first composition, so the list starts at the top. After that it
    // jumps to the top only when one of these three values changes.
    LaunchedEffect(listMp, listFilter, listCabinet) { listState.scrollToItem(0) }

    LazyColumn(
        Modifier.fillMaxSize().widthIn(max = Rz.listMaxW),
        state = listState,
        contentPadding = PaddingValues(start = pad, top = Rz.spaceSm, end = pad, bottom = Rz.listBottomPad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        val pickedCount = spots.pickedCount
        // Lines without a place, minus those already picked, never below zero. For example, 7
        // lines and 3 picked give 4, while 2 lines and 5 picked give 0 and the row is hidden.
        // Missing data counts as 0.
        val noPlaceN = ((spots.data?.counters?.noPlaceLines ?: 0) - pickedCount).coerceAtLeast(0)
        // Both summary rows open the same orphans screen. Their fixed string keys keep them apart
        // from the spot keys.
        if (noPlaceN > 0) item(key = "no-place") { NoPlaceRow(noPlaceN, actions.openOrphans) }
        if (pickedCount > 0) item(key = "picked") { NoPlaceRow(pickedCount, actions.openOrphans, true) }
        // Spot keys must be unique, because LazyColumn throws on duplicate keys. A card is marked
        // selected when its key matches the pinned detail.
        itemsIndexed(ordered, key = { _, it -> it.key }) { _, spot ->
            PlaceCard(spot, isCrossedArticle(spot, spots).crossed, actions.open, selected = spot.key == spots.pinnedDetail?.key)
        }
        // This spinner row is appended only while spots.hasMore.
        if (spots.hasMore) item { Box(Modifier.fillMaxWidth().padding(Rz.spaceMd), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(Rz.iconSize)) } }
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
    // The one press source feeds both pressScale and clickable, so a single touch scales the card
    // and shows the indication.
    val press = rememberPressSource()
    RzCard(
        Modifier
            .pressScale(press)
            .fillMaxWidth()
            .alpha(if (crossed) 0.5f else 1f)
            .clickable(interactionSource = press, indication = LocalIndication.current, role = Role.Button) { onOpen(spot) },
        p,
        Rz.cardRadius,
        border = if (selected) p.acc else p.line,
    ) {
        // This picks the marketplace with the highest activityScore, counting a missing score as
        // 0.0; on a tie the first one wins. It is null when the spot has no marketplaces.
        val topMp = spot.marketplaces.maxByOrNull { it.activityScore ?: 0.0 } ?: spot.marketplaces.firstOrNull()
        // The order of these checks matters. A class-D spot or one with a stale day colour gets no
        // colour even if it is an orphan. An orphan of class B gets the busy colour, not the held
        // colour.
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
                        // Text that is not a number counts as 0. So cell "0" with rest "7" or "ab"
                        // is drawn at 55% accent, while "0" with rest "12" uses the full accent.
                        val restIsSapTail = spot.cellFirst == "0" && (cellRest.toIntOrNull() ?: 0) < 10
                        Text(
                            " $cellRest",
                            style = RzType.CellDim,
                            color = if (restIsSapTail) p.acc.copy(alpha = 0.55f) else p.acc,
                        )
                    }
                }
                // Badge order: the zone letter if there is one, else a badge built from the top
                // marketplace, else a dash.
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
            // The photo and the placeholder take the same 34×48 dp box, so rows line up.
            if (photo != null) RzPhoto(photo, 48.dp, w = 34.dp) else RzPhotoPlaceholder(34.dp, 48.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                RzName(spot.displayName, size = 14.sp)
                // A null combo line is shown as a dash, cut to one line with an ellipsis.
                Text(comboLine(spot) ?: "—", style = MaterialTheme.typography.labelSmall, color = p.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A missing vendor code becomes an empty string. Locale.ROOT keeps the
                // upper-casing the same whatever the device locale.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) { RzScore(spot.vendorCode.orEmpty().uppercase(Locale.ROOT), 9.sp) }
            }
        }
    }
}
