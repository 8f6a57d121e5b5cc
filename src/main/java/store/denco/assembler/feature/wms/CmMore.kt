/*
 * Builds the "More" bottom sheet for a box or pallet unit. cmMoreItems picks which actions apply
 * from the unit's flags. CmMoreSheet draws a dimmed backdrop with a bottom panel that shows either
 * those actions or an event history feed, and which of the two it shows depends only on whether
 * events is null. The caller supplies both the items and the events state and hides the sheet
 * through onClose. Tapping an action row closes the sheet first when its item says so, then runs
 * the action; event rows turn type codes, cells, time and actor into text.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.CallSplit
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

const val CM_MORE_TAG = "cm-more"

/**
 * Formats day.month and hours:minutes with a Russian locale, so a moment on 5 March at 14:07
 * prints as "05.03 14:07"; the one instance is shared by every event row.
 */
private val TIME = SimpleDateFormat("dd.MM HH:mm", Locale("ru"))

/**
 * Alpha applied to the theme's scrim colour for the backdrop behind the panel.
 */
private const val SCRIM = 0.32f

/**
 * Пункты «Ещё» для единицы: распаковка (короб внутри паллеты),
 * выдача коробов (непустая паллета) и история.
 */
@Composable
fun cmMoreItems(u: CmUnit, cb: CmCallbacks): List<CmMoreItem> = buildList {
    // Unpack is offered only for a non-pallet unit that has a parent container. The hint names its
    // cell when locationCode is set, and otherwise falls back to the no-address text.
    if (!u.isPallet && u.parentCode != null) {
        // Each onClick is remembered with cb and u as keys, so the same lambda instance is reused
        // across recompositions until the callbacks or the unit change.
        add(
            CmMoreItem(
                Icons.Outlined.Unarchive,
                stringResource(R.string.cm_action_unpack),
                u.locationCode?.let {
                    stringResource(R.string.cm_more_unpack_hint, cellText(it))
                } ?: stringResource(R.string.cm_more_unpack_hint_noaddr),
                onClick = remember(cb, u) { { cb.unpack(u) } }
            )
        )
    }
    // Give-boxes appears only for a pallet with at least one row, so a box or an empty pallet gets
    // no split item; the callback receives just the unit code.
    if (u.isPallet && u.rows.isNotEmpty()) {
        add(
            CmMoreItem(
                Icons.AutoMirrored.Outlined.CallSplit,
                stringResource(R.string.cm_action_give_boxes),
                stringResource(R.string.cm_more_give_hint),
                onClick = remember(cb, u) { { cb.split(u.code) } }
            )
        )
    }
    // History is added unconditionally, so the list always holds one to three items. Its closes =
    // false keeps the sheet up when it is tapped.
    add(
        CmMoreItem(
            Icons.Outlined.History,
            stringResource(R.string.cm_more_history),
            stringResource(R.string.cm_more_history_hint),
            closes = false,
            onClick = remember(cb, u) { { cb.history(u) } }
        )
    )
}

/**
 * Шторка «Ещё»: без [events] — список действий, иначе — лента событий
 * `/events` (загрузка, ошибка, пусто или строки событий).
 */
@Composable
fun CmMoreSheet(
    u: CmUnit,
    items: List<CmMoreItem>,
    events: CmEvents?,
    onClose: () -> Unit
) {
    Box(Modifier.fillMaxSize().testTag(CM_MORE_TAG)) {
        // A tap anywhere on the backdrop calls onClose; the null indication removes any ripple
        // from this full-screen layer.
        val scrim = remember { MutableInteractionSource() }
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = SCRIM))
                .clickable(interactionSource = scrim, indication = null, onClick = onClose)
        )
        // The panel's empty click handler consumes taps that land on it, so they never fall
        // through to the backdrop and close the sheet.
        val keep = remember { MutableInteractionSource() }
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(top = PrimitiveTokens.spacing16) // кайма над шторой
                .background(
                    WarehouseTokens.stockGround,
                    RoundedCornerShape(
                        topStart = PrimitiveTokens.radiusPrimitiveXl,
                        topEnd = PrimitiveTokens.radiusPrimitiveXl
                    )
                )
                // глотает клики, чтобы они не доходили до подложки
                .clickable(interactionSource = keep, indication = null, onClick = {})
                .padding(bottom = Dimens.spaceMd)
        ) {
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = Dimens.spaceXs) // pull-pill
                    .size(PrimitiveTokens.spacing8, PrimitiveTokens.spacing1)
                    .background(WarehouseTokens.stockBorder, RoundedCornerShape(Dimens.radiusFull))
            )
            Column(
                Modifier.padding(
                    start = Dimens.spaceMd + Dimens.spaceXxs,
                    end = Dimens.spaceMd,
                    top = Dimens.spaceMd,
                    bottom = Dimens.spaceSm
                )
            ) {
                // The title switches on events alone: the menu title for the action list, the
                // history title once events is non-null.
                Text(
                    stringResource(
                        if (events == null) R.string.shell_menu_more
                        else R.string.cm_more_history
                    ),
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W700),
                    color = cmInk
                )
                // The subtitle fills cm_more_sub with the pallet word or the box word, chosen by
                // isPallet, followed by the unit code.
                Text(
                    stringResource(
                        R.string.cm_more_sub,
                        stringResource(
                            if (u.isPallet) R.string.rcvb_own_pallet_word
                            else R.string.rcvb_own_box_word
                        ),
                        u.code
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = cmInk2
                )
            }
            // weight(1f, fill = false) lets this column take up to the space left in the panel but
            // shrink when its content is shorter. verticalScroll then scrolls the content when it
            // overflows that height.
            Column(
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceXs)
            ) {
                // With no events, each item becomes its own row lambda handed to CmGroup.
                // Otherwise the first matching state wins: loading, then failed, then empty, then
                // the event rows. If loading and failed are both true, only the spinner is shown.
                if (events == null) {
                    CmGroup(items.map { item -> { CmMoreRow(item, onClose) } })
                } else when {
                    events.loading -> CmGroup(listOf { CircularProgressIndicator() }, false)
                    events.failed -> CmGroup(
                        listOf { Text(stringResource(R.string.cm_hist_failed), color = cmInk2) },
                        false
                    )
                    events.rows.isEmpty() -> CmGroup(
                        listOf { Text(stringResource(R.string.cm_hist_empty), color = cmInk2) },
                        false
                    )
                    else -> CmGroup(
                        events.rows.map { event -> { CmEventRow(event) } },
                        false
                    )
                }
            }
        }
    }
}

/** Строка действия «Ещё»: при [CmMoreItem.closes] закрывает лист, затем вызывает действие. */
@Composable
private fun CmMoreRow(item: CmMoreItem, onClose: () -> Unit) {
    // The whole row is one tap target, at least spacing16 tall, with the icon tile and the texts
    // laid out side by side.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable {
                // The sheet is closed before the action runs, so an action that opens another
                // screen or sheet does so after this one has been asked to go away.
                if (item.closes) onClose()
                item.onClick()
            }
            .heightIn(min = PrimitiveTokens.spacing16)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm)
    ) {
        Box(
            Modifier
                .size(PrimitiveTokens.spacing10)
                .background(WarehouseTokens.stockSpotlight, cmR10),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                item.icon,
                contentDescription = null,
                tint = cmInk,
                modifier = Modifier.size(Dimens.iconInline)
            )
        }
        // weight(1f) gives the title and detail texts all the width left after the icon tile.
        Column(Modifier.weight(1f)) {
            Text(
                item.title,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
                color = cmInk
            )
            Text(item.detail, style = MaterialTheme.typography.bodySmall, color = cmInk2)
        }
    }
}

/** Событие ленты `/events`: тип — заголовком, ячейки/время — строкой. */
@Composable
private fun CmEventRow(e: CmEvent) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm)
    ) {
        Text(
            eventLabel(e.type),
            style =
                MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600),
            color = cmInk
        )
        // Picks one location line. When both from and to are known it uses the path text, e.g.
        // from A1 to B2 gives cm_hist_path with both cells. With only to it uses cm_hist_to, and
        // with only from it uses cm_hist_from. With neither, at is null and no line is shown.
        val at = e.from?.let { f -> e.to?.let { t -> stringResource(R.string.cm_hist_path, cellText(f), cellText(t)) } }
            ?: e.to?.let { stringResource(R.string.cm_hist_to, cellText(it)) }
            ?: e.from?.let { stringResource(R.string.cm_hist_from, cellText(it)) }
        if (at != null) {
            Text(at, style = MaterialTheme.typography.bodyMedium, color = cmInk)
        }
        val parts = buildList {
            // at is taken as epoch milliseconds by Date. Time and actor appear in that order,
            // joined by " · ", and the line is omitted when both are null.
            e.at?.let { add(TIME.format(Date(it))) }
            e.actor?.let { add(stringResource(R.string.cm_hist_actor, it)) }
        }
        if (parts.isNotEmpty()) {
            Text(
                parts.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = cmInk2
            )
        }
    }
}

/**
 * Maps known event type codes to localized labels; any other code is displayed unchanged, so
 * unrecognised types still render as their raw text.
 */
@Composable
private fun eventLabel(type: String): String = when (type) {
    "CREATED" -> stringResource(R.string.cm_ev_created)
    "OPENED" -> stringResource(R.string.wms_container_lifecycle_opened)
    "PACKED" -> stringResource(R.string.cm_ev_packed)
    "PLACED" -> stringResource(R.string.cm_ev_placed)
    "MOVED" -> stringResource(R.string.cm_ev_moved)
    "PICKED" -> stringResource(R.string.cm_ev_picked)
    "UNPACKED" -> stringResource(R.string.cm_ev_unpacked)
    "CLOSED" -> stringResource(R.string.cm_ev_closed)
    "CANCELLED" -> stringResource(R.string.cm_ev_cancelled)
    "UPDATED" -> stringResource(R.string.cm_ev_updated)
    "PLACES_DISCREPANCY" -> stringResource(R.string.cm_ev_discrepancy)
    "SUPPLIER_BOX_BOUND" -> stringResource(R.string.cm_ev_bound)
    "UNPACK_SCAN" -> stringResource(R.string.cm_ev_unpack_scan)
    else -> type
}
