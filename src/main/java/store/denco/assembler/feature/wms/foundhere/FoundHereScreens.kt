/*
 * Renders a flow in which a place is chosen, either by scanning or from a list of recent places,
 * then the items found there are scanned and a result is shown. FoundHereHost reads one FhUi
 * snapshot and picks a screen by ui.screen. Every user input goes out through a single FhActions
 * bundle, which actions() builds from the view model. The screens keep no state of their own: they
 * draw fields such as seed, recent, items, total, busy, banner and capNeed and call back into the
 * actions. FhBannerSlot is shared by the place and items screens, so an error and its optional
 * retry button always appear in the same reserved space.
 */
package store.denco.assembler.feature.wms.foundhere

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.feature.wms.inventory.PlaceHeader
import store.denco.assembler.ui.component.rz.RzBackdrop
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * This is both the dash length and the gap length of the scan-zone border. dashPathEffect takes
 * its intervals in pixels, so the dash does not scale with screen density.
 */
private const val DASH = 14f

/** Действия экрана. BACK сначала отдаётся модели; если ей нечего закрывать — закрываем экран. */
fun FoundHereViewModel.actions(onClose: () -> Unit): FhActions = FhActions(
    { if (!back()) onClose() },
    this::noLabel,
    this::dismiss,
    this::openKeypad,
    this::digit,
    this::backspace,
    this::keypadOk,
    this::done,
    this::retry,
    this::next,
    this::sendAndSwitch,
    this::onScan,
)

/**
 * The screen and FhSheets share one Box, and FhSheets is drawn after the screen, so any sheet
 * stacks over whichever screen is showing. Back navigation reaches the model first through
 * actions.back.
 */
@Composable
fun FoundHereHost(ui: FhUi, a: FhActions, modifier: Modifier = Modifier) {
    RzBackdrop(modifier) {
        Box {
            when (ui.screen) {
                FhScreen.Place -> PlaceScreen(ui, a)
                FhScreen.Items -> ItemsScreen(ui, a)
                FhScreen.Result -> ResultScreen(ui, a)
            }
            FhSheets(ui, a)
        }
    }
}

/* ─── PLACE ─── */

@Composable
private fun PlaceScreen(ui: FhUi, actions: FhActions) {
    val c = rzPalette()
    Column(
        Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        // The back arrow calls actions.back. As built by actions(), it closes the whole flow only
        // when the model's back() returns false, meaning the model had nothing of its own to
        // close.
        RzBar(
            stringResource(R.string.fh_title),
            stringResource(R.string.fh_step_place),
            actions.back,
        )
        // weight(1f) makes this column fill the space between the bar and the bottom panel and
        // scroll by itself. That keeps the no-label button pinned at the bottom however long the
        // recent list gets.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            // The slot keeps a minimum height even with no banner, so the chip and scan zone below
            // do not jump when an error appears or clears.
            FhBannerSlot(ui, actions.retry)
            SeedChip(ui.seed)
            ScanZone()
            Text(stringResource(R.string.fh_recent), color = c.t2, style = RzText.fcLabel)
            // When there are no recent places, one hint line is shown instead of rows.
            if (ui.recent.isEmpty()) {
                Text(stringResource(R.string.fh_recent_empty),
                    color = c.t3, style = RzText.hint)
            } else ui.recent.forEach { r -> RecentRow(r, actions.openPlace) }
        }
        // The bottom panel holds the action for a place without a label, wired to actions.noLabel.
        RzPanel {
            RzButton(
                stringResource(R.string.inv_no_label),
                actions.noLabel,
                RzBtn.Neutral,
                Modifier.fillMaxWidth(),
                small = true,
                icon = Icons.Outlined.LocationOn,
                caption = stringResource(R.string.inv_no_label_sub),
            )
        }
    }
}

/** Чип с искомым товаром; без кода и имени товара не показывается. */
@Composable
private fun SeedChip(seed: FhSeed) {
    // Prefers skuCode and falls back to skuName. When both are null, the composable returns early
    // and emits nothing. For example, a null code with the name "Bolt" gives a chip built from
    // "Bolt".
    val sku = seed.skuCode ?: seed.skuName ?: return
    // Three cases are checked in order. When both need and orderLabel are set, the order wording
    // is used. When only need is set, the seek wording with the count is used. Otherwise only the
    // SKU is shown, so an orderLabel without a need is ignored.
    val seek = when {
        seed.need != null && seed.orderLabel != null ->
            stringResource(R.string.fh_chip_seek_order, sku, seed.need, seed.orderLabel)
        seed.need != null -> stringResource(R.string.fh_chip_seek, sku, seed.need)
        else -> stringResource(R.string.fh_chip_sku, sku)
    }
    RzChip(seek)
}

/**
 * The scan zone is only a visual prompt. It has no click handler, so nothing happens when it is
 * tapped.
 */
@Composable
private fun ScanZone() {
    val c = rzPalette()
    // Пунктирная рамка рисуется поверх фона зоны сканирования.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Inv.scanZoneMin)
            .clip(RoundedCornerShape(Rz.cardRadius))
            .background(c.accBg)
            .drawBehind {
                // The stroke is twice the hairline width and is centred on the bounds edge.
                // Because clip is applied earlier in the chain, the outer half is cut off and
                // about one hairline stays visible. The corner radius matches the clip radius, so
                // the dashes follow the rounded edge.
                drawRoundRect(
                    color = c.acc,
                    cornerRadius = CornerRadius(Rz.cardRadius.toPx()),
                    style = Stroke(
                        width = Rz.hairline.toPx() * 2f,
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(DASH, DASH)
                        ),
                    ),
                )
            }
            .padding(Rz.spaceMd),
        Arrangement.spacedBy(Rz.spaceXs, Alignment.CenterVertically),
        Alignment.CenterHorizontally,
    ) {
        // contentDescription is null because the text below already says what to do.
        Icon(
            Icons.Outlined.QrCodeScanner,
            null,
            Modifier.size(Rz.iconXl),
            tint = c.acc,
        )
        Text(
            stringResource(R.string.fh_scan_title),
            color = c.text,
            style = RzText.journalTitle.copy(textAlign = TextAlign.Center),
        )
        Text(
            stringResource(R.string.inv_scan_sub),
            color = c.t2,
            style = RzText.cab.copy(textAlign = TextAlign.Center),
        )
    }
}

/** Недавнее место; тап открывает его. */
@Composable
private fun RecentRow(recent: FhRecent, onOpen: (String) -> Unit) {
    val c = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // The whole row is the tap target and passes recent.place to onOpen. clip comes before
    // clickable, so the ripple follows the rounded shape. padding comes after clickable, so the
    // padded area also reacts to touch.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.btnSmH)
            .clip(shape)
            .background(c.raised)
            .clickable(role = Role.Button, onClick = { onOpen(recent.place) })
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        Arrangement.spacedBy(Rz.spaceSm),
        Alignment.CenterVertically,
    ) {
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(recent.place, color = c.text, style = RzText.monoLineBold)
            // recent.qty is passed twice: once to choose the plural form and once as the number
            // inside it. The result is combined with the formatted time into a single subtitle
            // line.
            Text(
                stringResource(R.string.fh_recent_row,
                    pluralStringResource(R.plurals.units_pieces, recent.qty, recent.qty),
                    recentWhen(recent.at)),
                color = c.t3, style = RzText.cab,
            )
        }
        // The waiting chip appears only for entries whose waiting flag is set.
        if (recent.waiting) RzChip(stringResource(R.string.wms_pending_waiting))
    }
}

/**
 * Formats epoch milliseconds in the device's time zone. Locale.ROOT keeps digits and separators
 * independent of the device language. For example, at = 0 in a UTC zone gives "01.01 00:00". There
 * is no year, so the same day in different years prints the same.
 */
private fun recentWhen(at: Long): String =
    SimpleDateFormat("dd.MM HH:mm", Locale.ROOT).format(Date(at))

/* ─── ITEMS ─── */

@Composable
private fun ItemsScreen(ui: FhUi, actions: FhActions) {
    val c = rzPalette()
    // A null place becomes an empty string, which is passed both to placeKindOf and to the header.
    val place = ui.place.orEmpty()
    val placeKind = placeKindOf(place)
    Column(
        Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        RzBar(
            stringResource(R.string.fh_title),
            stringResource(R.string.fh_step_items),
            actions.back,
        )
        LazyColumn(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = rzDev().pad, vertical = Rz.spaceXs),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            reverseLayout = false,
        ) {
            item(key = "banner") { FhBannerSlot(ui, actions.retry) }

            item(key = "head") {
                // The place kind is mapped to the lowercase keys "pallet", "box" and "cell" for
                // PlaceHeader. The subtitle is passed only when the seed carries a placeCode;
                // otherwise it is null.
                PlaceHeader(
                    when (placeKind) {
                        FhKindOfPlace.Pallet -> "pallet"
                        FhKindOfPlace.Box -> "box"
                        FhKindOfPlace.Cell -> "cell"
                    },
                    place,
                    if (ui.seed.placeCode != null) stringResource(R.string.fh_place_sub) else null,
                )
            }

            item(key = "last") { LastCard(ui) }

            // Подсказка о лимите — только если хоть одна позиция уже набрала нужное количество.
            val cap = ui.capNeed?.takeIf { need -> ui.items.any { item -> item.qty >= need } }
            // Example: with capNeed 5 and item quantities [2, 5], the hint shows 5. With [2, 4] it
            // is hidden because no item has reached the need. With capNeed null it is never shown.
            if (cap != null) item(key = "cap") {
                Text(stringResource(R.string.fh_cap, cap), color = c.warn, style = RzText.whyBold)
            }

            if (ui.items.isNotEmpty()) {
                // The count is the number of rows, ui.items.size. The second figure is ui.total
                // from the model, not summed here, so it can differ from the row count when a row
                // holds several pieces.
                item(key = "sum") {
                    Row(Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        Text(stringResource(R.string.fh_scanned), color = c.t2,
                            style = RzText.fcLabel, modifier = Modifier.weight(1f))
                        Text(
                            stringResource(R.string.fh_scanned_sum, ui.items.size, ui.total),
                            color = c.text, style = RzText.fcCount,
                        )
                    }
                }
            }

            // Row keys come from item.key and must be unique, and must also not clash with
            // "banner", "head", "last", "cap" or "sum". LazyColumn throws on duplicate keys.
            items(ui.items.size, key = { ui.items[it].key }, itemContent = itemRow(ui.items, ui, actions))
        }
        RzPanel {
            // With no items, the note explains why Done is locked. Otherwise it states the total
            // that will be sent.
            if (ui.items.isEmpty()) {
                Text(
                    stringResource(R.string.fh_lock_note),
                    color = c.t3, style = RzText.cab,
                )
            } else {
                Text(
                    stringResource(R.string.fh_ready_note, ui.total),
                    color = c.t3, style = RzText.cab,
                )
            }
            // Done stays disabled until at least one item is scanned. While busy, the label
            // switches to the sending text and the busy flag is passed to the button.
            RzButton(
                stringResource(if (ui.busy) R.string.fh_sending else R.string.inv_done),
                actions.done,
                RzBtn.Ok,
                Modifier.fillMaxWidth(),
                enabled = ui.items.isNotEmpty(),
                loading = ui.busy,
                icon = Icons.Outlined.Check,
            )
        }
    }
}

/** Последний отсканированный товар: фото, имя и количество, либо подсказка, если сканов ещё нет. */
@Composable
private fun LastCard(ui: FhUi) {
    val c = rzPalette()
    val last = ui.lastItem
    // The minimum height keeps the card the same size whether it shows the hint or a scanned item,
    // so the rows below do not shift after the first scan.
    RzCard(Modifier.fillMaxWidth().heightIn(min = Inv.lastMin), c) {
        Row(
            Modifier.padding(Rz.spaceSm),
            Arrangement.spacedBy(Rz.spaceSm),
            Alignment.CenterVertically,
        ) {
            if (last == null) {
                Icon(Icons.Outlined.Search, null,
                    Modifier.size(Rz.iconMd), tint = c.acc)
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(stringResource(R.string.inv_last), color = c.t3, style = RzText.cab)
                    Text(stringResource(R.string.fh_scan_item_hint),
                        color = c.text, style = RzText.nm1)
                    Text(
                        stringResource(R.string.fh_scan_item_sub),
                        color = c.t3, style = RzText.cab,
                    )
                }
            } else {
                RzPhoto(last.imageUrl.orEmpty(), Inv.photo, Rz.btnSmRadius)
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(stringResource(R.string.inv_last), color = c.t3, style = RzText.cab)
                    // The title falls back from name to code and then to an empty string. When
                    // name is null, the code line below repeats the same code.
                    Text(last.name ?: last.code.orEmpty(), color = c.text, style = RzText.nm1)
                    last.code?.let { Text(it, color = c.t3, style = RzText.cab) }
                    Text(stringResource(R.string.fh_plus_total), color = c.acc, style = RzText.cab)
                }
                // The quantity is shown large at the right end of the row, outside the weighted
                // text column.
                Text(last.qty.toString(), color = c.text, style = RzText.qtyBig)
            }
        }
    }
}

/** Слот под баннер ошибки; при необходимости с кнопкой повтора. */
@Composable
internal fun FhBannerSlot(ui: FhUi, onRetry: () -> Unit) {
    val c = rzPalette()
    // The Box always takes at least Inv.bannerSlot in height. When ui.banner is null it stays
    // empty but still holds that space.
    Box(
        Modifier.fillMaxWidth().heightIn(min = Inv.bannerSlot),
        Alignment.Center,
    ) {
        ui.banner?.let { b ->
            val shape = RoundedCornerShape(Rz.bcRadius)
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(c.dngBg)
                    .border(Rz.hairline, c.dng, shape)
                    .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs),
                Arrangement.spacedBy(Rz.spaceXs),
                Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.WarningAmber, null,
                    Modifier.size(Rz.iconSm), tint = c.dng)
                // b.text is a string resource id, resolved here to the current language.
                Text(stringResource(b.text), color = c.text, modifier = Modifier.weight(1f),
                    style = RzText.whyBold)
                // The retry button appears only when the banner asks for it. It calls whatever
                // onRetry the caller passed, which is actions.retry on both the place and items
                // screens.
                if (b.retry) {
                    RzButton(
                        stringResource(R.string.inv_retry),
                        onRetry,
                        RzBtn.Amber,
                        small = true,
                    )
                }
            }
        }
    }
}
