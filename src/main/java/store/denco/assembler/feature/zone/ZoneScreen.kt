/*
 * Renders the zone screen from one ZoneUi value collected from the view model. The screen shows a
 * full-width state card, metric tiles with a timing caption, a release button guarded by a
 * confirmation dialog, a fallback button for regular mode and a dock of one or two buttons.
 * ZoneScreen only wires the view model's state and actions into ZoneContent, which holds no state
 * except the dialog flag, so it can be driven with a hand-built ZoneUi. Every visible piece
 * switches on ui.phase: dockOf picks the dock actions, StateCard picks the heading, body and
 * colour, and ZoneContent decides which extras appear. The layout adapts to screen width and font
 * scale at separate thresholds.
 */
package store.denco.assembler.feature.zone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ThumbZone
import store.denco.assembler.ui.theme.Dimens

/** Экран «Зона»: карточка состояния на всю ширину, метрики (2×2 / полоса),
 *  1–2 кнопки в доке через {@link ThumbZone}. Состояние вычисляет ViewModel. */
@Composable
fun ZoneScreen(
    onBack: () -> Unit,
    onStart: () -> Unit,
    onRegular: () -> Unit,
    viewModel: ZoneViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so updates are collected only while the screen is at least
    // started, and each new ZoneUi recomposes the content below.
    val ui by viewModel.state.collectAsStateWithLifecycle()
    // View model methods are passed as function references, so ZoneContent never sees the view
    // model and can be previewed or tested with a fixed ZoneUi.
    ZoneContent(
        ui = ui,
        onBack = onBack,
        onStart = onStart,
        onRegular = onRegular,
        onDownload = viewModel::download,
        onCancel = viewModel::cancel,
        onRelease = viewModel::release,
        onSend = viewModel::sendNow,
    )
}

/**
 * Everything drawn here comes from ui, except whether the release dialog is open, and every user
 * action leaves through one of the callbacks.
 */
@Composable
fun ZoneContent(
    ui: ZoneUi,
    onBack: () -> Unit,
    onStart: () -> Unit,
    onRegular: () -> Unit,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onRelease: () -> Unit,
    onSend: () -> Unit,
) {
    // The dialog flag is kept only in this composition and is not part of ZoneUi, so the view
    // model never learns that the dialog is open.
    var releaseOpen by remember { mutableStateOf(false) }
    // dockOf reads string resources, so it runs on each recomposition at composable level rather
    // than inside the non-composable click lambdas.
    val dock = dockOf(ui, onStart, onDownload, onCancel, onSend, onBack)
    ScreenScaffold(
        title = stringResource(R.string.zone_name),
        onBack = onBack,
        thumbZone = {
            // testTag — на сами кнопки.
            ThumbZone {
                val density = LocalDensity.current
                // Buttons stack when either test holds, and both comparisons are strict. For
                // example, fontScale 1.3 on a 411 dp screen stacks because 1.3 > 1.15, fontScale
                // 1.0 on 360 dp stacks because 360 < 400, and fontScale 1.15 on 400 dp stays in a
                // row.
                val stacked = density.fontScale > STACK_SCALE ||
                    LocalConfiguration.current.screenWidthDp < STACK_DP
                // Tags are set before the width or weight modifiers, so tests find the primary and
                // secondary buttons by the same tag in both layouts.
                val primaryMod = Modifier.testTag(ZONE_PRIMARY_TAG)
                val secondaryMod = Modifier.testTag(ZONE_SECONDARY_TAG)
                if (stacked) {
                    ActionButton(action = dock.first, modifier = primaryMod.fillMaxWidth())
                    // When the phase has no secondary action, only the primary button is drawn.
                    dock.second?.let { ActionButton(action = it, modifier = secondaryMod.fillMaxWidth()) }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // With weights 1.4 and 1, the primary takes 1.4 / 2.4, about 58 %, of the
                        // width left after spacing. When there is no secondary, the single
                        // weighted button fills the row.
                        ActionButton(action = dock.first, modifier = primaryMod.weight(PRIMARY_W))
                        dock.second?.let {
                            ActionButton(action = it, modifier = secondaryMod.weight(1f))
                        }
                    }
                }
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(Dimens.spaceMd)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // Состояние — общая карточка, на всю ширину (любое состояние).
            StateCard(ui)

            // Метрики + подпись — только когда есть сессия и она не устарела.
            if (ui.hasSession && ui.phase != ZonePhase.Stale) {
                // Tiles and caption are skipped for Stale even when a session exists, so the card
                // body alone describes the outdated data.
                Tiles(ui)
                // The download stamp, size in megabytes and sync clock fill zone_when by position,
                // so their order must match the placeholders in the resource.
                val whenLine = stringResource(
                    R.string.zone_when,
                    stamp(ui.downloadedAt),
                    ui.sizeMb,
                    clock(ui.syncedAt),
                )
                // The expiry clock combined with today or tomorrow wording comes from holdText.
                val holdLine = stringResource(R.string.zone_holding, holdText(ui))
                // Both lines share one Text joined by a newline, so they wrap and scale as a
                // single block.
                Text(
                    text = "$whenLine\n$holdLine",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // «Выпустить зону» — вторичная; открывает подтверждение.
            if (ui.hasSession) {
                // This button only opens the dialog; onRelease fires later, and only from the
                // dialog's confirm button.
                ActionButton(
                    action = ActionSpec(
                        label = stringResource(R.string.zone_btn_release),
                        kind = ActionSpec.Kind.Outlined,
                        onClick = { releaseOpen = true },
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // При Stale/NoLink/Corrupt обычный режим всегда доступен.
            val fallbackOffered = ui.phase == ZonePhase.Stale ||
                ui.phase == ZonePhase.NoLink ||
                ui.phase == ZonePhase.Corrupt
            // Error is not in this list, so in the Error phase only the dock's retry and back are
            // offered. For NoLink the fallback appears alongside those same dock buttons.
            if (fallbackOffered) {
                ActionButton(
                    action = ActionSpec(
                        label = stringResource(R.string.zone_btn_regular),
                        kind = ActionSpec.Kind.Outlined,
                        onClick = onRegular,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // Both dialog buttons close the dialog first, and only the confirm button then calls
    // onRelease.
    if (releaseOpen) {
        ReleaseSheet(
            onYes = {
                releaseOpen = false
                onRelease()
            },
            onNo = { releaseOpen = false },
        )
    }
}

/** Набор действий в доке по состоянию: первичная (Filled) и необязательная
 *  вторичная (Outlined), обе размера Glove. */
@Composable
private fun dockOf(
    ui: ZoneUi,
    onStart: () -> Unit,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onSend: () -> Unit,
    onBack: () -> Unit,
): Pair<ActionSpec, ActionSpec?> {
    // Labels are resolved up front because the local helpers below are not composable and cannot
    // call stringResource themselves.
    val download = stringResource(R.string.zone_btn_download)
    val again = stringResource(R.string.zone_btn_again)
    val retry = stringResource(R.string.action_retry)
    val back = stringResource(R.string.action_back)

    // filled and outlined differ only in kind; both fix the size to Glove and are enabled unless
    // told otherwise.
    fun filled(text: String, enabled: Boolean = true, onClick: () -> Unit) = ActionSpec(
        label = text,
        kind = ActionSpec.Kind.Filled,
        size = ActionSpec.Size.Glove,
        enabled = enabled,
        onClick = onClick,
    )

    fun outlined(text: String, enabled: Boolean = true, onClick: () -> Unit) = ActionSpec(
        label = text,
        kind = ActionSpec.Kind.Outlined,
        size = ActionSpec.Size.Glove,
        enabled = enabled,
        onClick = onClick,
    )

    // Each phase maps to one primary action and at most one secondary action. This when is an
    // expression with no else branch, so a new ZonePhase value will not compile until it is given
    // a dock.
    return when (ui.phase) {
        // Without a link, download is shown disabled rather than hidden.
        ZonePhase.NotDownloaded ->
            filled(download, ui.link, onDownload) to null
        // The progress label is a disabled button with an empty handler, so only cancel is active.
        // For example, pct 42 shows zone_btn_loading formatted with 42.
        ZonePhase.Downloading ->
            filled(stringResource(R.string.zone_btn_loading, ui.pct), false, {}) to
                outlined(stringResource(R.string.action_cancel), onClick = onCancel)
        // Start is always enabled, while downloading again needs ui.link.
        ZonePhase.Ready ->
            filled(stringResource(R.string.zone_btn_start), onClick = onStart) to
                outlined(again, ui.link, onDownload)
        ZonePhase.Stale ->
            // Первич. — скачать заново (при связи), иначе неактивна; вторич. — отправить сейчас, если есть ожидающие.
            filled(again, ui.link, onDownload) to
                (if (ui.waiting > 0) outlined(stringResource(R.string.zone_btn_send_done), onClick = onSend) else null)
        ZonePhase.Empty ->
            filled(stringResource(R.string.action_refresh), onClick = onDownload) to null
        // Retry calls the same onDownload as the download button, and the secondary button leaves
        // the screen through onBack.
        ZonePhase.Error, ZonePhase.NoLink ->
            filled(retry, onClick = onDownload) to outlined(back, onClick = onBack)
        // Corrupt: первич. — скачать заново (при связи), иначе неактивна.
        ZonePhase.Corrupt ->
            filled(again, ui.link, onDownload) to null
    }
}

/** «до скольки держим» — по expiresAt: до времени сегодня или завтра. */
@Composable
private fun holdText(ui: ZoneUi): String {
    // now is read only when this composes, so the today or tomorrow choice is refreshed only when
    // something else recomposes the screen.
    val now = System.currentTimeMillis()
    val hhmm = clock(ui.expiresAt)
    return if (isTomorrow(ui.expiresAt, now)) stringResource(R.string.zone_until_tomorrow, hhmm)
    else stringResource(R.string.zone_until_today, hhmm)
}

/** Карточка состояния: tertiary — устарело, error — ошибка/нет связи/повреждено, иначе secondary. */
@Composable
private fun StateCard(ui: ZoneUi) {
    // heading stays a resource id while body is already resolved text, because some bodies need
    // format arguments. Corrupt reuses zone_sub_again as its body.
    val (heading, body) = when (ui.phase) {
        ZonePhase.Empty ->
            R.string.zone_h_empty to stringResource(R.string.zone_b_empty, stamp(ui.checkedAt))
        ZonePhase.NotDownloaded ->
            R.string.zone_h_not to stringResource(R.string.zone_b_not)
        ZonePhase.Downloading ->
            R.string.zone_h_loading to stringResource(R.string.zone_b_loading)
        ZonePhase.Ready ->
            R.string.zone_h_ready to
                stringResource(R.string.zone_nearest, ui.left, ui.total, ui.nearestPlace.orEmpty())
        ZonePhase.Stale ->
            R.string.zone_h_stale to stringResource(R.string.zone_b_stale)
        ZonePhase.Error -> R.string.zone_h_error to stringResource(R.string.zone_b_error)
        ZonePhase.NoLink -> R.string.zone_h_nolink to stringResource(R.string.zone_b_nolink)
        ZonePhase.Corrupt ->
            R.string.zone_h_corrupt to stringResource(R.string.zone_sub_again)
    }
    // The colour groups differ from fallbackOffered: Error gets the error container but does not
    // show the regular-mode button.
    val container = when (ui.phase) {
        ZonePhase.Stale -> MaterialTheme.colorScheme.tertiaryContainer
        ZonePhase.Error, ZonePhase.NoLink, ZonePhase.Corrupt -> MaterialTheme.colorScheme.errorContainer
        else -> MaterialTheme.colorScheme.secondaryContainer
    }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(ZONE_STATE_TAG),
        shape = RoundedCornerShape(Dimens.radiusMd),
        color = container,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            Text(stringResource(heading), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(body, style = MaterialTheme.typography.bodyMedium)
            // The bar appears only while downloading. For example, pct 42 gives progress 42 / 100
            // = 0.42.
            if (ui.phase == ZonePhase.Downloading) {
                LinearProgressIndicator(
                    progress = { ui.pct / PCT_FULL },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.spaceXs),
                )
            }
        }
    }
}

/** Метрики: ≥480 dp — полосой; уже — 2×2. */
@Composable
private fun Tiles(ui: ZoneUi) {
    // The comparison is inclusive, so at exactly 480 dp the four tiles form one strip.
    val wide = LocalConfiguration.current.screenWidthDp >= WIDE_DP
    val first = listOf(
        ui.orders to R.string.zone_tile_orders,
        ui.lines to R.string.zone_tile_lines,
        ui.pallets to R.string.zone_tile_pallets,
        ui.boxes to R.string.zone_tile_boxes,
    )
    // On narrow screens chunked(2) gives two rows, orders with lines and pallets with boxes. On
    // wide screens all four tiles share one row.
    val rows = if (wide) listOf(first) else first.chunked(2)
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
        for (row in rows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                verticalAlignment = Alignment.Top,
            ) {
                for ((n, labelRes) in row) {
                    // Equal weights give each tile the same width within its row, so tiles in the
                    // 2×2 grid line up in columns.
                    Tile(n, stringResource(labelRes), Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun Tile(n: Int, label: String, modifier: Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(Dimens.radiusMd),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        // The minimum height keeps each tile at least as tall as the touch-target size, even when
        // its text is short.
        Column(
            modifier = Modifier
                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)
                .heightIn(min = Dimens.targetMin),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(n.toString(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(label, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Подтверждение «Выпустить зону?»: onYes — выпустить, onNo — закрыть без действия. */
@Composable
private fun ReleaseSheet(
    onYes: () -> Unit,
    onNo: () -> Unit,
) {
    // Tapping outside or pressing back calls onNo, the same as the cancel button, so release
    // happens only on an explicit confirm.
    AlertDialog(
        onDismissRequest = onNo,
        title = { Text(stringResource(R.string.zone_sheet_title)) },
        confirmButton = {
            TextButton(
                onClick = onYes,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) {
                Text(stringResource(R.string.zone_sheet_yes), fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onNo,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) { Text(stringResource(R.string.zone_sheet_no)) }
        },
    )
}

/** 100 % — делитель для доли LinearProgressIndicator (0f..1f). */
private const val PCT_FULL = 100f
/** Порог ширины, ниже которого метрики — 2×2, не полоса. */
private const val WIDE_DP = 480
/** При fontScale > 1.15 (крупный шрифт) или узком экране (<400 dp) кнопки
 *  укладываются вертикально. */
private const val STACK_SCALE = 1.15f
private const val STACK_DP = 400
/** Вес первичной кнопки в строке — шире вторичной. */
private const val PRIMARY_W = 1.4f

/** testTag для кнопок дока (primary = Filled, secondary = Outlined) и карточки состояния. */
const val ZONE_PRIMARY_TAG = "zone_primary"
const val ZONE_SECONDARY_TAG = "zone_secondary"
const val ZONE_STATE_TAG = "zone_state"
