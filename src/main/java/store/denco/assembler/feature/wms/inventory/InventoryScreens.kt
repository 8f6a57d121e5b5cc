/*
 * Draws the inventory flow in Compose and wires it to InventoryViewModel. InventoryRoute collects
 * the model's InvUi state and builds one InvActions bundle from the model's methods plus the
 * caller's navigation callbacks. It also feeds barcode scans from ScanBus into the model and turns
 * the openRoute and openRound flags into navigation. InventoryHost then picks one screen by
 * ui.screen and draws the sheets above it. Data goes one way: screens only read InvUi and report
 * every tap through InvActions, so state changes happen in the model and return as a new InvUi.
 * The only file-level state is a per-thread ISO timestamp parser used by localTime.
 */
package store.denco.assembler.feature.wms.inventory

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.ui.component.rz.RzBackdrop
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.body
import store.denco.assembler.ui.theme.rzPalette
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.outlined.Sync
import store.denco.assembler.ui.theme.RzPalette
import androidx.compose.foundation.clickable
import androidx.compose.ui.semantics.Role
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import store.denco.assembler.ui.component.rz.RzHint
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import store.denco.assembler.ui.component.rz.RzNotice
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import store.denco.assembler.ui.component.rz.RzPhoto

/** Связывает действия экранов с [InventoryViewModel]; необязательные колбэки по умолчанию ничего не делают. */
fun InventoryViewModel.actions(
    onClose: () -> Unit,
    openHunt: () -> Unit,
    openClient: () -> Unit,
    openConfirm: () -> Unit = {},
    onFoundHere: (entity: String, value: String) -> Unit = { _, _ -> },
) = InvActions(
    back = { if (!back()) onClose() },
    tab = ::tab,
    tasksTab = ::tasksTab,
    open = { open(it) },
    noLabel = ::noLabel,
    dismiss = ::dismiss,
    round = ::roundChoice,
    keypad = ::openKeypad,
    digit = ::digit,
    backspace = ::backspace,
    keypadOk = ::keypadOk,
    allBoxes = ::allBoxes,
    countAnyway = ::countAnyway,
    done = ::done,
    doneAnyway = ::doneAnyway,
    allEmpty = ::allEmpty,
    select = ::select,
    recount = ::recount,
    countRest = ::countRest,
    search = ::search,
    askReason = ::askReason,
    apply = ::apply,
    retry = ::retry,
    toSummary = ::toSummary,
    close = ::close,
    toggleMatched = ::toggleMatched,
    openHunt = openHunt,
    openClient = openClient,
    openConfirm = openConfirm,
    foundAll = {
        val found = surplusAuto()
        if (found != null) {
            // surplusAuto() yields a pair that is destructured into entity and value; when it
            // returns null the tap does nothing, with no marking and no navigation.
            val (entity, value) = found
            // The model is told first, then the caller's onFoundHere gets the same pair; with the
            // default no-op callback only the model call has any effect.
            foundOpened()
            onFoundHere(entity, value)
        }
    },
)

// ── константы и форматтеры ──────────────────
private const val DASH = 14f
private const val ISO_SECONDS = 19
private const val RECENT = 5
private const val SKELETONS = 3

/**
 * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread gets its own
 * instance. The pattern reads the date, the 'T' and time down to seconds as UTC, with Locale.ROOT
 * so parsing does not depend on the device language.
 */
private val isoIn = object : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
}

/** Инвентаризация: Compose-обёртка над ViewModel + роутинг. */
@Composable
fun InventoryRoute(
    onClose: () -> Unit,
    onHuntRoute: (String) -> Unit,
    onHunt: () -> Unit,
    onClient: () -> Unit,
    onConfirm: () -> Unit = {},
    onFoundHere: (String, String) -> Unit = { _, _ -> },
    viewModel: InventoryViewModel = hiltViewModel(),
) {
    // The screen recomposes with every new InvUi the model's state flow emits.
    val ui by viewModel.ui.collectAsState()
    // Keyed only on viewModel: the InvActions object and the onClose, onHunt, onClient, onConfirm
    // and onFoundHere lambdas it captured are built once per model instance. They are reused on
    // later recompositions even if the caller passes new lambdas.
    val a = remember(viewModel) {
        viewModel.actions(onClose, onHunt, onClient, onConfirm, onFoundHere)
    }
    // Системная «назад» отдаётся в a.back().
    BackHandler { a.back() }
    // Сначала отложенные сканы, затем поток скан-событий.
    LaunchedEffect(viewModel) {
        // Scans that arrived before this effect started are replayed first, in the order the bus
        // returns them, so they reach the model before any live event.
        ScanBus.drainPending().forEach { viewModel.onScan(it.code) }
        // collect suspends for as long as the effect lives. It is cancelled when the route leaves
        // composition or a different viewModel is supplied, and a new model restarts the effect,
        // which drains pending scans again.
        ScanBus.events.collect { e -> viewModel.onScan(e.code) }
    }
    // Как только выставлен openRoute — отмечаем открытие и уходим на маршрут.
    LaunchedEffect(ui.openRoute) { ui.openRoute?.let { viewModel.routeOpened(); onHuntRoute(it) } }
    // Открытие круга — отмечаем и уходим на экран клиента.
    LaunchedEffect(ui.openRound) { if (ui.openRound) { viewModel.roundOpened(); onClient() } }
    // При возврате на экран — onResume модели.
    LifecycleResumeEffect(viewModel) { viewModel.onResume(); onPauseOrDispose { } }
    // All drawing goes through InventoryHost, which gets the collected state and the remembered
    // actions; the host keeps no state of its own.
    InventoryHost(ui, a)
}

/* ====================== корень ====================== */

@Composable
fun InventoryHost(ui: InvUi, a: InvActions, modifier: Modifier = Modifier) {
    // Фон — RzBackdrop, внутри экран по текущему состоянию.
    RzBackdrop(modifier) {
        // Экран выбирается по ui.screen, шторки — поверх него.
        InventoryHostContent(ui, a)
    }
}

// Content of InventoryHost: the current screen with the sheets drawn above it.
@Composable
private fun InventoryHostContent(ui: InvUi, actions: InvActions) {
    // The Box stacks its children in call order, so Sheets, emitted after the screen, is drawn
    // above it and gets touches first where they overlap.
    Box(Modifier, contentAlignment = Alignment.TopStart) {
        // Only one screen is composed at a time. Changing ui.screen drops the previous screen's
        // composition along with its remembered state, such as scroll position.
        when (ui.screen) {
            InvScreen.Entry -> EntryScreen(ui, actions)
            InvScreen.Loading -> LoadingScreen(ui, actions)
            InvScreen.Count -> CountScreen(ui, actions)
            InvScreen.Summary -> SummaryScreen(ui, actions)
            InvScreen.Result -> ResultScreen(ui, actions)
        }
        // Sheets receives the same ui and actions, so a sheet can appear over any of the screens.
        Sheets(ui, actions)
    }
}

/**
 * Entry screen with a top bar, a scrolling body holding the Check/Tasks switch, and a bottom panel
 * for spots without a label that appears only on the Check tab.
 */
@Composable
private fun EntryScreen(ui: InvUi, actions: InvActions) {
    Column(Modifier.fillMaxSize()) {
        RzBar(stringResource(R.string.inv_title), null, onBack = actions.back)
        // weight(1f) gives the scrolling body all height left over after the bar and the panel,
        // which keeps the panel pinned at the bottom instead of scrolling away.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2f),
        ) {
            // The Tasks item carries a badge with ui.tasks only when it is above zero; takeIf
            // turns 0 or a negative count into null, which Segmented draws as no badge.
            Segmented(
                items = listOf(
                    stringResource(R.string.inv_tab_check) to null,
                    stringResource(R.string.inv_tab_tasks) to ui.tasks.takeIf { it > 0 },
                ),
                selected = if (ui.tab == InvTab.Check) 0 else 1,
                onSelect = { actions.tab(if (it == 0) InvTab.Check else InvTab.Tasks) },
                icons = listOf(Icons.Outlined.QrCodeScanner, Icons.Outlined.Checklist),
            )
            if (ui.tab == InvTab.Check) CheckTab(ui, actions) else TasksTab(ui, actions)
        }
        // The bottom panel uses the same tab check as the body, so switching to Tasks removes it
        // together with the Check content.
        if (ui.tab == InvTab.Check) {
            RzPanel {
                RzButton(
                    stringResource(R.string.inv_no_label),
                    actions.noLabel,
                    RzBtn.Neutral,
                    Modifier.fillMaxWidth(),
                    true,
                    icon = Icons.Outlined.LocationOn,
                    caption = stringResource(R.string.inv_no_label_sub),
                )
            }
        }
    }
}

/**
 * Check tab body: error banner with retry, the scan prompt, an optional card to resume an
 * unfinished spot, and the recent list.
 */
@Composable
private fun CheckTab(ui: InvUi, actions: InvActions) {
    val palette = rzPalette()
    BannerSlot(ui, actions.retry)
    ScanZone()
    // Only the first journal entry with status "in_progress" becomes the resume card. Any later
    // in-progress entries appear nowhere on this tab, because the recent list excludes that
    // status.
    val active = ui.journal.firstOrNull { spot -> spot.status == "in_progress" }
    if (active != null) ResumeCard(active, actions)
    Text(
        text = stringResource(R.string.inv_recent),
        style = RzText.fcLabel,
        color = palette.t2,
    )
    // Up to five finished spots, one per code
    val recent = ui.journal
        .filter { it.status != "in_progress" }
        .distinctBy { spot -> code(spot) }
        .take(5)
    // Example: a journal [A in_progress, B, B, C, D, E, F] gives recent B, C, D, E, F. A is
    // filtered out, the second B is dropped as a duplicate code, and take(5) stops at F.
    if (recent.isEmpty()) {
        Text(
            text = stringResource(R.string.inv_recent_empty),
            style = RzText.hint,
            color = palette.t3,
        )
    } else {
        for (spot in recent) {
            // The click lambda is remembered per spot and actions instance, so each row keeps a
            // stable onClick across recompositions. It opens the spot by its code, the same call
            // the resume card makes.
            val onClick = remember(spot, actions) { { actions.open(code(spot)) } }
            RecentRow(spot, onClick)
        }
    }
}

/**
 * Static scan prompt with no click handling; scans reach the model through ScanBus in
 * InventoryRoute, not through taps here.
 */
@Composable
private fun ScanZone() {
    val palette = rzPalette()
    val shape = RoundedCornerShape(Rz.cardRadius)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Inv.scanZoneMin)
            .clip(shape)
            .background(palette.accBg)
            .drawBehind {
                // The border is drawn behind the content over the full bounds, since padding comes
                // later in the chain. The stroke is centred on the shape edge, so the clip set
                // above cuts off its outer half. The dash is 14 px on, 14 px off, in raw pixels
                // that do not scale with density.
                drawRoundRect(
                    color = palette.acc,
                    style = Stroke(
                        width = Rz.hairline.toPx() * 2f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 14f)),
                    ),
                    cornerRadius = CornerRadius(Rz.cardRadius.toPx()),
                )
            }
            .padding(Rz.spaceMd),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs, Alignment.CenterVertically),
    ) {
        Icon(
            imageVector = Icons.Outlined.QrCodeScanner,
            contentDescription = null,
            tint = palette.acc,
            modifier = Modifier.size(Rz.iconXl),
        )
        Text(
            text = stringResource(R.string.inv_scan_title),
            style = RzText.journalTitle.copy(textAlign = TextAlign.Center),
            color = palette.text,
        )
        Text(
            text = stringResource(R.string.inv_scan_sub),
            style = RzText.cab.copy(textAlign = TextAlign.Center),
            color = palette.t2,
        )
    }
}

/**
 * Wraps the resume content in a card using the current palette; the overload below takes the
 * palette explicitly and draws only the inner layout.
 */
@Composable
private fun ResumeCard(spot: Spot, actions: InvActions) {
    val palette = rzPalette()
    RzCard(Modifier.fillMaxWidth(), palette) {
        ResumeCard(actions, spot, palette)
    }
}

@Composable
internal fun ResumeCard(actions: InvActions, spot: Spot, palette: RzPalette) {
    // With bigFont the resume button moves from the end of the row to its own full-width line
    // below, which leaves the text column the whole row width.
    val bigFont = rzDev().bigFont
    Column(Modifier.padding(Rz.spaceSm), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(Inv.iconTile).clip(RoundedCornerShape(Rz.btnSmRadius)).background(palette.accBg),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Outlined.Sync, null, Modifier.size(Rz.iconMd), tint = palette.acc) }
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.inv_resume_label), color = palette.t3, style = RzText.cab)
                Text(kindLabel(kind(spot)), color = palette.text, style = RzText.fcLabel)
                Text(code(spot), color = palette.text, style = RzText.monoLineBold)
                // A line counts as counted once it has at least one attempt. For example, attempts
                // [0, 2, 1] give 2, which is shown against spot.total rather than lines.size.
                val counted = spot.lines.count { it.attempts > 0 }
                Text(stringResource(R.string.inv_counted_of, counted, spot.total), color = palette.t2, style = RzText.cab)
            }
            if (!bigFont) RzButton(stringResource(R.string.inv_resume_btn), { actions.open(code(spot)) }, RzBtn.Accent)
        }
        if (bigFont) RzButton(stringResource(R.string.inv_resume_btn), { actions.open(code(spot)) }, RzBtn.Accent, Modifier.fillMaxWidth())
    }
}

/**
 * One tappable recent spot showing its kind icon, its code and, when parseable, its creation time.
 */
@Composable
private fun RecentRow(spot: Spot, onClick: () -> Unit) {
    val p = rzPalette()
    // clickable comes before padding, so the whole row, padding included, is the touch target, at
    // least Rz.btnSmH tall.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.btnSmH)
            .clip(RoundedCornerShape(Rz.bcRadius))
            .background(p.raised)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
    ) {
        Icon(kindIcon(kind(spot)), null, Modifier.size(Rz.iconSm), tint = p.t2)
        Text(code(spot), Modifier.weight(1f), color = p.text, style = RzText.monoLineBold)
        // The creation time is shown only when it can be parsed.
        localTime(spot.createdAt)?.let { Text(it, color = p.t3, style = RzText.cab) }
    }
}

/**
 * Equal-width segmented switch. Each item is a label plus an optional count badge, and icons are
 * matched to items by index.
 */
@Composable
private fun Segmented(
    items: List<Pair<String, Int?>>,
    selected: Int,
    onSelect: (Int) -> Unit,
    icons: List<ImageVector> = emptyList(),
) {
    val p = rzPalette()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Rz.tabsRadius))
            .background(p.overlay)
            .padding(Rz.tabsPad),
        horizontalArrangement = Arrangement.spacedBy(Rz.tabsPad),
        verticalAlignment = Alignment.Top,
    ) {
        // Each item gets weight(1f), so widths split evenly; a selected index outside the items
        // highlights nothing.
        items.forEachIndexed { index, (label, count) ->
            val isSel = index == selected
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = Rz.tabH)
                    .clip(RoundedCornerShape(Rz.tabRadius))
                    .background(
                        if (isSel) p.base else androidx.compose.ui.graphics.Color.Transparent,
                    )
                    .clickable(role = Role.Tab) { onSelect(index) }
                    .padding(horizontal = Rz.spaceXs),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // drop the per-tab glyph at bigFont (scales with the device setting).
                val icon = icons.getOrNull(index)?.takeUnless { rzDev().bigFont }
                // Because of getOrNull, an icons list shorter than items leaves the later tabs
                // without a glyph instead of failing.
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = if (isSel) p.text else p.t2,
                        modifier = Modifier.size(Rz.iconSm),
                    )
                }
                Text(
                    label,
                    color = if (isSel) p.text else p.t2,
                    style = RzText.tab,
                    textAlign = TextAlign.Center,
                )
                // A badge shows for any non-null count, zero included; callers hide it by passing
                // null.
                if (count != null) {
                    Text(
                        count.toString(),
                        modifier = Modifier
                            .clip(RoundedCornerShape(Rz.radiusFull))
                            .background(p.accSolid)
                            .padding(horizontal = Rz.countPadH, vertical = Rz.countPadV),
                        color = androidx.compose.ui.graphics.Color.White,
                        style = RzText.fcCount,
                    )
                }
            }
        }
    }
}

/**
 * Tasks tab with its own System/Client sub-switch. System shows the confirmation and hunt-queue
 * cards, while Client only offers opening the client flow.
 */
@Composable
private fun TasksTab(ui: InvUi, a: InvActions) {
    val p = rzPalette()
    val tabs = listOf(
        stringResource(R.string.inv_tasks_system) to ui.tasks.takeIf { it > 0 },
        stringResource(R.string.inv_tasks_client) to null,
    )
    // Same badge rule as on the Entry switch: ui.tasks is shown on System only when positive.
    Segmented(tabs, selected = if (ui.tasksTab == InvTasksTab.System) 0 else 1, onSelect = { tasksTabLambda68Lambda67(a, it) })
    if (ui.tasksTab == InvTasksTab.System) {
        // Подтверждение найденного, под ним — очередь розыска.
        RzCard(Modifier.fillMaxWidth(), p) { tasksTabLambda70(p, ui, a) }
        RzCard(Modifier.fillMaxWidth(), p) { tasksTabLambda72(p, ui, a) }
        Text(
            stringResource(R.string.inv_tasks_system_sub),
            color = p.t2,
            style = RzText.hint,
        )
    } else {
        Text(
            stringResource(R.string.inv_tasks_client_sub),
            color = p.t2,
            style = RzText.hint,
        )
        // openClient is the route's callback passed straight through, so this tap does not go
        // through the view model.
        RzButton(
            label = stringResource(R.string.inv_tasks_client_open),
            onClick = a.openClient,
            kind = RzBtn.Accent,
            modifier = Modifier.fillMaxWidth(),
        )
        RzHint(
            text = stringResource(R.string.inv_tasks_client_note),
            icon = Icons.Outlined.Info,
        )
    }
}

/**
 * Maps the sub-switch index to a tab: 0 is System, and every other value, not only 1, becomes
 * Client.
 */
internal fun tasksTabLambda68Lambda67(actions: InvActions, i: Int) {
    actions.tasksTab(if (i == 0) InvTasksTab.System else InvTasksTab.Client)
}

/**
 * Card for found items awaiting confirmation: title, subtitle, the ui.confirmTotal number, and a
 * button calling openConfirm. That button does nothing when the route was built without onConfirm.
 */
@Composable
internal fun tasksTabLambda70(palette: RzPalette, ui: InvUi, actions: InvActions) {
    Column(
        modifier = Modifier.padding(Rz.noticePad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.fh_cq_title), style = RzText.nmCard, color = palette.text)
        Text(stringResource(R.string.fh_cq_card_sub), style = RzText.cab, color = palette.t3)
        Text(ui.confirmTotal.toString(), style = Inv.tileNum, color = palette.text)
        RzButton(stringResource(R.string.inv_tasks_open), actions.openConfirm, RzBtn.Accent, Modifier.fillMaxWidth())
    }
}

/**
 * Card for the hunt queue. It shows ui.tasks as a plain number, even when zero, and opens the hunt
 * flow through the route's openHunt callback.
 */
@Composable
internal fun tasksTabLambda72(palette: RzPalette, ui: InvUi, actions: InvActions) {
    Column(
        modifier = Modifier.padding(Rz.noticePad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.inv_tasks_queue), style = RzText.cab, color = palette.t3)
        Text(ui.tasks.toString(), style = Inv.tileNum, color = palette.text)
        RzButton(stringResource(R.string.inv_tasks_open), actions.openHunt, RzBtn.Accent, Modifier.fillMaxWidth())
    }
}

/**
 * Loading view shown while a cell's contents are fetched: a header with the scanned code,
 * placeholder rows, and a key bar.
 */
@Composable
private fun LoadingScreen(ui: InvUi, actions: InvActions) {
    val palette = rzPalette()
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        RzBar(stringResource(R.string.inv_title), null, actions.back)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            // The kind is fixed to "cell" here; a null ui.code shows as an empty code rather than
            // hiding the header.
            PlaceHeader("cell", ui.code ?: "", stringResource(R.string.inv_loading))
            // Placeholder rows shown while the cell contents load
            repeat(3) {
                // Each placeholder is an empty box at the minimum row height, so the list area is
                // roughly the size of real rows before data arrives.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Inv.rowMin)
                        .clip(RoundedCornerShape(Rz.bcRadius))
                        .background(palette.overlay),
                )
            }
        }
        // The key bar already binds confirm to done and recount to recount during loading; whether
        // those act in this state is decided by the model.
        RzPanel {
            KeyBar(
                primary = stringResource(R.string.inv_confirm),
                onPrimary = actions.done,
                keys = listOf(stringResource(R.string.bar_esc) to actions.back, stringResource(R.string.inv_recount) to actions.recount),
            )
        }
    }
}

/**
 * Variant of the loading view with fixed Russian text and one cancel button. It places its bar and
 * column directly in the caller's layout, with no wrapping container of its own.
 */
@Composable
private fun LoadingScreen(actions: InvActions) {
    RzBar(
        title = "Ревизия",
        right = "подготовка",
        onBack = actions.back,
    )
    Column(
        modifier = Modifier.fillMaxSize().padding(rzDev().pad),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        RzNotice(
            title = "Готовим ревизию…",
            icon = kindIcon("inventory"),
            warn = false,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "Лист создан, заполняем данные — обычно несколько секунд.",
                color = rzPalette().t2,
                style = RzText.body,
            )
        }
        // Cancel calls actions.back, the same handler as the bar's back arrow.
        RzPanel {
            RzButton(
                label = stringResource(R.string.inv_cancel),
                onClick = actions.back,
                kind = RzBtn.Ghost,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Blind count screen for one spot. The header and list come from ui, and the bottom actions depend
 * on whether the spot is empty, has too many rows, or is in normal counting.
 */
@Composable
private fun CountScreen(ui: InvUi, actions: InvActions) {
    val palette = rzPalette()
    // Without a spot in ui nothing is drawn for this screen, so only the backdrop and any sheets
    // remain.
    val spot = ui.spot ?: return
    // A non-empty recount list switches to correction mode, which changes both titles and hides
    // the "all empty" button.
    val correcting = ui.recount.isNotEmpty()
    val shown = ui.shown
    // The empty notice appears only when the server sent neither lines nor extras; in that case
    // the bottom row offers just the empty confirmation.
    val serverHadLines = spot.lines.isNotEmpty() || ui.extras.isNotEmpty()
    val showEmpty = !serverHadLines

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        RzBar(
            title = stringResource(if (correcting) R.string.inv_recount_title else R.string.inv_count_title),
            right = stringResource(if (correcting) R.string.inv_recount_right else R.string.inv_blind),
            onBack = actions.back,
        )

        // Every item has an explicit key: fixed strings for the header items and InvRow.key for
        // rows. LazyColumn rejects duplicate keys, so a row key must not repeat or match "banner",
        // "head", "last" and the other fixed keys.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(
                rzDev().pad,
                Rz.spaceXs,
            ),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            item(key = "banner") { BannerSlot(ui, actions.retry) }
            item(key = "head") {
                PlaceHeader(
                    kind = kind(spot),
                    code = code(spot),
                    sub = if (spot.huId == null) {
                        null
                    } else {
                        spot.location.code
                    },
                    chips = listOf(stringResource(R.string.inv_seen_hidden)),
                )
            }

            if (showEmpty) {
                item(key = "empty") {
                    RzNotice(
                        title = stringResource(R.string.inv_empty_title),
                        icon = kindIcon("box"),
                        warn = false,
                    ) {
                        Text(
                            text = stringResource(R.string.inv_empty_body),
                            color = palette.t2,
                            style = RzText.why,
                        )
                    }
                }
            } else {
                item(key = "progress") { ProgressItem(ui) }

                // The "many" notice sits above the rows and pairs with the count-anyway and
                // to-tasks buttons in CountActions.
                if (ui.many) {
                    item(key = "many") { RzNoticeItem(ui, palette) }
                }

                // The last-counted card shows only while lastKey still matches a row in ui.rows; a
                // key with no match hides it without any message.
                ui.lastKey?.let { lastKey ->
                    ui.rows.firstOrNull { it.key == lastKey }?.let { row ->
                        item(key = "last") { LastCardItem(row, ui) }
                    }
                }
                ui.unknown?.let { hid ->
                    item(key = "foreign") { ForeignItem(hid, palette) }
                }

                // ui.focusBox holds a unit id, which SpotRow resolves against spot.units.
                ui.focusBox?.let { focus ->
                    item(key = "focus") {
                        SpotRow(spot, palette, actions, focus)
                    }
                }

                // Строка со счётчиком: нажатие открывает ввод количества по её ключу.
                items(shown.size, key = { rowKey(shown[it]) }) { i ->
                    CountScreenItems4(shown, ui, actions)(this, i)
                }
            }
        }

        // CountActions needs a ColumnScope receiver, which RzPanel's content lambda provides.
        RzPanel {
            CountActions(
                emptyConfirm = showEmpty,
                actions = actions,
                ui = ui,
                hideAllEmpty = correcting,
            )
        }
    }
}

// ── Count screen ──

@Composable
private fun LazyItemScope.ProgressItem(ui: InvUi) {
    // Progress compares countedRows with rows.size, the same pair CountActions uses to decide
    // whether the done button looks complete.
    Progress(stringResource(R.string.inv_counted), ui.countedRows, ui.rows.size)
}

/**
 * Warning notice for a spot with many rows; rows.size is formatted into the body string.
 */
@Composable
private fun LazyItemScope.RzNoticeItem(
    ui: InvUi,
    C: RzPalette,
) {
    RzNotice(
        title = stringResource(R.string.inv_many_title),
        icon = Icons.Outlined.Info,
        true,
    ) {
        Text(
            stringResource(R.string.inv_many_body, ui.rows.size),
            color = C.t2,
            style = RzText.why,
        )
    }
}

@Composable
private fun LazyItemScope.LastCardItem(
    row: InvRow,
    ui: InvUi,
) {
    // A row with no entry in counts passes null, which LastCard shows as 0.
    LastCard(row, ui.counts[row.key])
}

/**
 * Warning line naming a code found on the spot, in the palette's warning colour.
 */
@Composable
private fun LazyItemScope.ForeignItem(
    name: String,
    C: RzPalette,
) {
    Text(
        stringResource(R.string.inv_foreign, name),
        color = C.warn,
        style = RzText.whyBold,
    )
}

/**
 * Row for the focused unit: its code, or empty text when the id is not in spot.units, next to a
 * button calling allBoxes.
 */
@Composable
private fun LazyItemScope.SpotRow(
    spot: Spot,
    C: RzPalette,
    actions: InvActions,
    unitId: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        val hu = spot.units.firstOrNull { it.id == unitId }
        Text(
            hu?.code ?: "",
            color = C.text,
            style = RzText.monoLineBold,
            modifier = Modifier.weight(1f),
        )
        RzButton(
            label = stringResource(R.string.inv_all_boxes),
            onClick = actions.allBoxes,
            kind = RzBtn.Ghost,
            modifier = Modifier,
            true,
        )
    }
}

// Lazy-list key for a row.
private fun rowKey(row: InvRow): Any = row.key

/**
 * Bottom action row with three mutually exclusive layouts, tried in order: empty confirmation,
 * many rows, then normal done and all-empty. Each return@Row skips the later branches.
 */
@Composable
private fun ColumnScope.CountActions(
    emptyConfirm: Boolean,
    actions: InvActions,
    ui: InvUi,
    hideAllEmpty: Boolean,
) {
    // Buttons share the row width by weight.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        if (emptyConfirm) {
            // This button shows a spinner while busy is "count".
            RzButton(
                label = stringResource(R.string.inv_empty_confirm),
                onClick = actions.allEmpty,
                kind = RzBtn.Ok,
                loading = ui.busy == "count",
                modifier = Modifier.weight(1f),
            )
            return@Row
        }

        if (ui.many) {
            RzButton(
                label = stringResource(R.string.inv_count_anyway),
                onClick = actions.countAnyway,
                kind = RzBtn.Amber,
                modifier = Modifier.weight(1f),
            )
            // back() runs before the tab switch. The model first leaves the count screen, or the
            // route closes when back() returns false, and only then is the Tasks tab selected.
            RzButton(
                label = stringResource(R.string.inv_to_tasks),
                onClick = { actions.back(); actions.tab(InvTab.Tasks) },
                kind = RzBtn.Neutral,
                modifier = Modifier.weight(1f),
            )
            return@Row
        }

        // Example: 4 of 4 rows counted gives the Ok style and 3 of 4 gives Accent. An empty rows
        // list never counts as all counted, so 0 of 0 stays Accent.
        val allCounted = ui.countedRows == ui.rows.size && ui.rows.isNotEmpty()
        // Done is enabled as soon as any count exists, not only when every row is counted; its
        // spinner shows while busy is "count".
        RzButton(
            label = stringResource(R.string.inv_done),
            onClick = actions.done,
            kind = if (allCounted) RzBtn.Ok else RzBtn.Accent,
            enabled = ui.counts.isNotEmpty(),
            icon = Icons.Outlined.Checklist,
            loading = ui.busy == "count",
            modifier = Modifier.weight(1f),
        )
        if (!hideAllEmpty) {
            // All-empty is disabled while any operation is busy, not only counting.
            RzButton(
                label = stringResource(R.string.inv_all_empty),
                onClick = actions.allEmpty,
                kind = RzBtn.Neutral,
                enabled = ui.busy == null,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/* ───── "Последний подсчёт" + формат времени ───── */
@Composable
private fun LastCard(r: InvRow, n: Int?) {
    // Card for the most recently counted item, showing photo, name and count; a missing count
    // shows as 0.
    val palette = rzPalette()
    RzCard(Modifier.fillMaxWidth(), palette) {
        Row(Modifier.padding(Rz.spaceSm), horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm), verticalAlignment = Alignment.CenterVertically) {
            // A null image URL is passed to RzPhoto as an empty string.
            RzPhoto(url = r.sku.imageUrl.orEmpty(), size = Inv.photo, radius = Rz.btnSmRadius)
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.inv_last), style = RzText.cab, color = palette.t3)
                // The name falls back to skuCode and then to empty text; skuCode is also repeated
                // on its own line whenever it exists.
                Text(r.sku.name ?: r.sku.skuCode ?: "", style = RzText.nm1, color = palette.text)
                r.sku.skuCode?.let { Text(it, style = RzText.cab, color = palette.t3) }
            }
            Text("${n ?: 0}", style = RzText.qtyBig, color = palette.text)
        }
    }
}

/** Локальное время dd.MM HH:mm из ISO-строки; null, если разобрать не удалось. */
public fun localTime(iso: String?): String? = iso?.let {
    // Any failure, whether a ParseException or a null from parse, is caught by runCatching and
    // becomes null, so RecentRow simply hides the time.
    runCatching {
        // The output formatter is built per call and uses the device's default time zone, so the
        // UTC instant is shown in local time.
        val out = SimpleDateFormat("dd.MM HH:mm", Locale.ROOT)
        // take(19) keeps the date and time down to seconds and drops fractional seconds and any
        // zone suffix. For example, "...T09:30:00.123Z" parses as 09:30 UTC and shows 12:30 on a
        // UTC+3 device. A string shorter than that format fails to parse and gives null.
        out.format(isoIn.get()!!.parse(it.take(19))!!)
    }.getOrNull()
}
