/*
 * Turns Rozysk state into screens: failures become worker-facing text, ISO stamps are parsed and
 * shown as short dates, and the current screen in RzUi is routed to its composable. RozyskHost
 * reads ui.screen and hands off to RootScreen, PlacesTablet or one detail screen, and sends every
 * user action through RzActions. RootScreen draws the bar, the Places/Orders switch and either the
 * queue or the places body, plus a filter panel or sheet. At 840dp of width or more, the places
 * views become a two-pane layout and the queue gets a docked filter panel instead of a sheet.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBackdrop
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Width in dp at or above which tablet layouts are used, checked by both RozyskHost and
 * RootScreen. For example, 839dp keeps the single-pane layout and 840dp switches to two panes.
 */
private const val TABLET_DP = 840

/** Why a fetch failed, in words a worker acts on. A non-blank server sentence wins. */
@Composable
fun RozyskFailure.text(): String = detail?.takeIf { it.isNotBlank() } ?: stringResource(
    when (kind) {
        // A detail of only spaces counts as absent, so the kind picks the message. The when has no
        // else branch, so a new Kind will not compile until it gets a string here.
        RozyskFailure.Kind.Offline -> R.string.rz_err_offline
        RozyskFailure.Kind.Session -> R.string.rz_err_session
        RozyskFailure.Kind.Unavailable -> R.string.rz_err_unavailable
        RozyskFailure.Kind.Refused -> R.string.rz_err_refused
        RozyskFailure.Kind.Other -> R.string.rz_err_other
    },
)

/** ISO shapes a stamp is read in; fractional seconds are stripped before parsing. */
private val FRACTION = Regex("\\.\\d+")
/**
 * The offset pattern is tried first because the plain pattern would parse the date and time and
 * ignore a trailing offset. XXX accepts both Z and +03:00. A stamp without an offset is read in
 * the device's default time zone.
 */
private val ISO_PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss")

/** Parse an ISO stamp to millis; null when blank or when no pattern fits. */
fun rzMillis(iso: String?): Long? {
    if (iso.isNullOrBlank()) return null
    // Neither pattern has a fraction field, so 12:30:45.123Z becomes 12:30:45Z before parsing.
    val text = FRACTION.replace(iso, "")
    for (pattern in ISO_PATTERNS) {
        try {
            // A new formatter is built for each attempt, so callers share no formatter state. A
            // stamp that does not fit throws ParseException and falls through to the next pattern.
            val date = SimpleDateFormat(pattern, Locale.US).parse(text)
            if (date != null) return date.time
        } catch (e: ParseException) {
            // try the next pattern
        }
    }
    // Reached only when every pattern failed.
    return null
}

/** Formatted stamp, or the raw string when it can't be parsed. */
fun rzWhen(iso: String?): String? {
    if (iso.isNullOrBlank()) return null
    // Text that cannot be parsed is shown as it is rather than hidden. For example, an unparseable
    // stamp is returned unchanged.
    val ms = rzMillis(iso) ?: return iso
    return rzWhen(ms)
}

/** dd.MM HH:mm in the device locale. */
fun rzWhen(ms: Long): String =
    SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(ms))

/**
 * The Rozysk router: shows the screen [RzUi.screen] points at; [RzActions] is how it acts.
 * On wide screens the places views become a master-detail layout.
 */
@Composable
fun RozyskHost(
    ui: RzUi,
    actions: RzActions,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
) {
    // Remembered here, not inside the screens, so the places list keeps its scroll position when
    // the host switches between RootScreen and PlacesTablet or between Places and Place.
    val spotsList = rememberLazyListState()
    // Read on each recomposition, so rotating the device can move between the phone and tablet
    // layouts.
    val wide = LocalConfiguration.current.screenWidthDp >= TABLET_DP
    RzBackdrop(modifier) {
        // When a screen's data is null, its let branch draws nothing and only the backdrop shows.
        // Result takes the order number from the loaded order, else from the preview.
        when (ui.screen) {
            is RzScreen.Queue -> RootScreen(ui, actions, listState, spotsList)
            is RzScreen.Places -> if (wide) PlacesTablet(ui, actions, spotsList) else RootScreen(ui, actions, listState, spotsList)
            is RzScreen.Place -> if (wide) PlacesTablet(ui, actions, spotsList) else ui.spot?.let { PlaceScreen(ui, it, actions) }
            is RzScreen.PlaceDone -> ui.placeDone?.let { PlaceDoneScreen(ui, it, actions) }
            is RzScreen.NoPlace -> ui.orphans?.let { OrphansScreen(it, actions) }
            is RzScreen.Order -> ui.order?.let { OrderScreen(it, actions) }
            is RzScreen.Position -> ui.position?.let { PositionScreen(it, actions) }
            is RzScreen.Find -> ui.find?.let { FindScreen(it, actions) }
            is RzScreen.Result -> ui.result?.let { ResultScreen(it, ui.order?.order?.mpOrderNumber ?: ui.order?.preview?.mpOrderNumber, actions) }
        }
    }
}

/** Places master-detail: list left, the opened place right. */
@Composable
private fun PlacesTablet(ui: RzUi, actions: RzActions, spotsList: LazyListState) {
    // Open the first place once, while nothing is open yet.
    var autoOpened by remember { mutableStateOf(false) }
    val first = ui.spots.ordered.firstOrNull()
    // Keyed on the first place's key, so the effect runs again when the list's head changes. Once
    // a place has been auto-opened, the flag stops it from reopening after the worker closes it.
    // If a place is already open, nothing is opened and the flag stays false.
    LaunchedEffect(first?.key) {
        if (!autoOpened && ui.spot == null && first != null) {
            autoOpened = true
            actions.openSpot(first)
        }
    }
    Row(Modifier.fillMaxSize()) {
        Box(Modifier.width(Rz.tabletListW).fillMaxHeight()) {
            // The left pane gets a fresh queue list state but the shared places state, so only the
            // places list keeps its scroll position across screens.
            RootScreen(ui, actions, rememberLazyListState(), spotsList)
        }
        Box(Modifier.width(Rz.hairline).fillMaxHeight().background(rzPalette().line))
        Box(
            Modifier.weight(1f).fillMaxHeight(),
            contentAlignment = Alignment.TopCenter,
        ) {
            val spot = ui.spot
            if (spot != null) {
                // The detail pane is capped at the list's maximum width and pinned top-centre
                // within the remaining space.
                Box(Modifier.widthIn(max = Rz.listMaxW)) { PlaceScreen(ui, spot, actions) }
            }
        }
    }
}

/** The bar, the places/orders switch, the body of the current view, and the filter sheet when open. */
@Composable
private fun RootScreen(ui: RzUi, actions: RzActions, listState: LazyListState, spotsList: LazyListState) {
    // True only on the Queue screen; Places and Place, including the tablet pane, show the places
    // body.
    val starving = ui.screen is RzScreen.Queue
    // Subtitle for the bar. For the queue it is the summary string with total and oldest age, or
    // just the total such as 12 when no age is known. For places it is the count text joined to
    // the age text by a middle dot, with the age left out when null. It is null until data loads.
    val scope = if (starving) {
        ui.queue.data?.let { data ->
            val age = data.oldestAgeDays?.let { stringResource(R.string.rz_bar_summary, data.total, it) }
            age ?: data.total.toString()
        }
    } else {
        ui.spots.data?.let { data ->
            listOfNotNull(
                pluralStringResource(R.plurals.rz_places_count, data.total, data.total),
                data.oldestAgeDays?.let { stringResource(R.string.stocktake_age_days, it) },
            ).joinToString(" · ")
        }
    }
    val wide = LocalConfiguration.current.screenWidthDp >= TABLET_DP
    val nPlaces = ui.spots.data?.total
    val nOrders = ui.queue.data?.total
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            RzBar(stringResource(R.string.rz_title), scope, onBack = actions.back)
            ViewSwitch(places = !starving, nPlaces = nPlaces, nOrders = nOrders, actions = actions)
            if (starving) {
                // On wide screens the queue docks the filter panel permanently beside the list,
                // which is why the sheet below is suppressed in that case.
                if (wide) {
                    Row(Modifier.weight(1f)) {
                        RzFilterPanel(ui.filterModel(false), actions,
                            Modifier.width(Rz.filterPanelW).fillMaxHeight())
                        Box(Modifier.width(Rz.hairline).fillMaxHeight().background(rzPalette().line))
                        QueueBody(ui, actions, listState, Modifier.weight(1f), false)
                    }
                } else {
                    QueueBody(ui, actions, listState, Modifier.weight(1f))
                }
            } else {
                PlacesBody(ui, actions, spotsList, Modifier.weight(1f))
            }
        }
        // Drawn after the Column inside the Box, so the sheet overlays the content. The
        // filterModel argument is true only in the places view.
        if (ui.filters && !(wide && starving)) RzFilterSheet(ui.filterModel(!starving), actions)
    }
}

/** Places | Orders, always visible; each tab shows its count when known. */
@Composable
private fun ViewSwitch(places: Boolean, nPlaces: Int?, nOrders: Int?, actions: RzActions) {
    val p = rzPalette()
    Row(
        Modifier
            .padding(start = rzDev().pad, end = rzDev().pad, top = Rz.spaceSm)
            .fillMaxWidth()
            .clip(RoundedCornerShape(Rz.tabsRadius))
            .background(p.overlay)
            .padding(Rz.tabsPad),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // The two tabs share the width equally through weight 1. selectView gets true for places
        // and false for orders.
        SwitchTab(
            label = stringResource(R.string.pick_racks_title),
            count = nPlaces,
            on = places,
            onClick = { actions.selectView(true) },
            modifier = Modifier.weight(1f),
        )
        SwitchTab(
            label = stringResource(R.string.rz_view_orders),
            count = nOrders,
            on = !places,
            onClick = { actions.selectView(false) },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * One segment of the switch. When on, it gets the base background and the main text colour,
 * otherwise a transparent background and the secondary colour. It is clickable with Role.Tab, and
 * the gap between label and pill is one and a half times spaceXxs.
 */
@Composable
private fun SwitchTab(label: String, count: Int?, on: Boolean, onClick: () -> Unit, modifier: Modifier) {
    val p = rzPalette()
    Row(
        modifier
            .heightIn(min = Rz.tabH)
            .clip(RoundedCornerShape(Rz.tabRadius))
            .background(if (on) p.base else Color.Transparent)
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = Rz.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs + Rz.spaceXxs / 2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight with fill false lets a long label shrink before it pushes the count pill out of
        // the tab.
        Text(
            label,
            modifier = Modifier.weight(1f, fill = false),
            color = if (on) p.text else p.t2,
            textAlign = TextAlign.Center,
            style = if (rzDev().bigFont) RzText.fcLabel else RzText.tab,
        )
        // The count is null until that list's data loads, so no pill shows. A loaded zero still
        // shows 0.
        if (count != null) RzPill(count.toString(), RzPillTone.Wait)
    }
}
