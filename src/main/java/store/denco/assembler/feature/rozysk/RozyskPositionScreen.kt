/*
 * Renders one search position from a hoisted RzPositionState and sends every user intent back
 * through the callbacks in RzActions. The screen keeps only one piece of its own state: whether
 * the full-name sheet is open. The selected place, the crossed-out set, the undo target, the fold
 * flag and the failures all come in through the state. PositionScreen works out the bar subtitle
 * and the selected index once, then hands them to the body and to PositionPanel so both count
 * places the same way. Stop, SelectedStop, IdleStop and summary turn each RozyskPlace into a row,
 * using helpers such as looseOnly, why, zoneChip and foldSub.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBanner
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.component.shimmerAlpha
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// "Where it was" screen: the product card, the route of places to check and the
// bottom action panel. On a wide screen the full product card is shown, on a
// narrow one the compact header.
private const val ZONE_RECEIVING = "RECEIVING"
/**
 * These are compared against zoneType. Any value other than RETURNS, including null or an unknown
 * zone, falls through to the receiving strings in Stop, PlaceHint, zoneChip and why.
 */
private const val ZONE_RETURNS = "RETURNS"

/** Opacity of a crossed-out stop without undo. */
private const val GONE_ALPHA = 0.62f

/**
 * Entry point of the screen. It lays out the bar, the body and the panel in a column, and overlays
 * the failure banner and the two sheets on top of that column.
 */
@Composable
fun PositionScreen(state: RzPositionState, actions: RzActions) {
    // While the places are still loading, `state.places` is null and this becomes an empty list,
    // so the count-based subtitle below cannot appear yet.
    val places = state.places?.places.orEmpty()
    val sel = state.selected
    // This is -1 when nothing is selected or when the selected id is not in the list. The same
    // value feeds both the subtitle and the panel hint.
    val idx = places.indexOfFirst { it.locationId == sel?.locationId }
    val picked = state.picked
    // The first matching case wins: picked, then no places, then all checked, then no selection.
    // For example, with the third of five places selected, idx is 2 and the subtitle reads place 3
    // of 5.
    val sub = when {
        picked != null -> stringResource(R.string.rz_tr_bar_picked)
        places.isEmpty() -> null
        state.allGone -> stringResource(R.string.rz_where_all_checked)
        idx < 0 -> null
        else -> stringResource(R.string.sticker_place, idx + 1, places.size)
    }
    // The full product name opens in a sheet when the name overflows and is tapped.
    var fullNameOpen by remember { mutableStateOf(false) }

    // A Box is used so that the banner and the sheets, drawn after the column, stack above it
    // rather than pushing it down.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            RzBar(
                title = stringResource(R.string.rz_where_title),
                right = sub,
                onBack = actions.back,
            )
            RzBody {
                // Both layouts repeat the same picked, fold and trail logic. They differ only in
                // the full product card versus the compact header plus barcodes.
                if (rzDev().wide) {
                    // Tapping the name here sets the local flag that opens FullNameSheet further
                    // down.
                    ProductIdCard(
                        state.line,
                        need = false,
                        onNameClick = { fullNameOpen = true },
                    )
                    if (picked != null) {
                        // After the pick: who picked it, then the route folded until opened.
                        RzPickedCard(picked)
                        // With no places there is nothing to fold, so only the picked card is
                        // shown.
                        if (places.isNotEmpty()) {
                            // foldOpen is flipped by actions.toggleFold. The panel's "not with
                            // picker" button uses that same action.
                            if (state.foldOpen) PlacesTrail(state, actions)
                            else RzFoldRow(foldSub(places.first()), actions.toggleFold)
                        }
                    } else {
                        PlacesTrail(state, actions)
                    }
                } else {
                    // Tapping the compact header opens the same full-name sheet as the wide card.
                    PositionCompact(state.line, onClick = { fullNameOpen = true })
                    // Barcodes are shown when some stock isn't in a coded unit.
                    if (places.any { hasLoose(it) }) {
                        BarcodeTail(state.line.barcodes)
                    }
                    if (picked != null) {
                        RzPickedCard(picked)
                        if (places.isNotEmpty()) {
                            if (state.foldOpen) PlacesTrail(state, actions)
                            else RzFoldRow(foldSub(places.first()), actions.toggleFold)
                        }
                    } else {
                        PlacesTrail(state, actions)
                    }
                }
            }

            // The panel receives the already computed sel and idx, so its "place N of M" hint
            // matches the bar subtitle.
            PositionPanel(state = state, sel = sel, idx = idx, actions = actions)
        }
        // A failed action shows a banner above the panel; hidden while the
        // "nowhere" confirmation is open.
        val failure = state.actionFailure
        if (!state.nowhereAsk && failure != null) {
            // canRetry decides both the label and the callback. Retry reruns the not-here action,
            // and otherwise the button only dismisses the failure.
            RzBanner(
                failure.text(),
                action = stringResource(
                    if (state.canRetry) R.string.action_retry else R.string.action_close),
                onAction = if (state.canRetry) actions.retryNotHere else actions.dismissFailure,
                modifier = Modifier.padding(bottom = PANEL_CLEAR),
            )
        }

        // This is drawn after the banner, so the sheet sits on top. The banner is also hidden
        // while it is open.
        if (state.nowhereAsk) {
            NowhereSheet(state, actions)
        }
        // The flag lives in remember, not rememberSaveable, so an open sheet closes after a
        // configuration change.
        if (fullNameOpen) FullNameSheet(state.line) { fullNameOpen = false }
    }
}

/** Bottom padding that keeps the failure banner above the action panel. */
private val PANEL_CLEAR = Rz.btnH + Rz.btnSmH + Rz.iconSm + Rz.spaceMd * 2

/** Dash and gap length of the dashed stop outline, in pixels. */
private const val DASH = 10f

/**
 * The bottom action panel. Its buttons depend on whether the item was picked,
 * all places were checked, or places are still being checked.
 */
@Composable
private fun PositionPanel(state: RzPositionState, sel: RozyskPlace?, idx: Int, actions: RzActions) {
    val pal = rzPalette()
    val picked = state.picked
    RzPanel {
        when {
            // The picked branch is checked before allGone, so a picked item always shows this
            // variant even when every place was crossed.
            picked != null -> {
                val staff = staffShort(picked.name, picked.by)
                // When rzWhen yields null, the time part of the line is left empty.
                val at = rzWhen(picked.at).orEmpty()
                // Who picked it and when, in one muted line.
                Text(stringResource(R.string.rz_tr_panel_picked, staff, at), color = pal.t3, style = RzText.cab)
                // Finding is still offered after a pick, as the main button.
                RzButton(
                    stringResource(R.string.rz_found_btn),
                    onClick = actions.startFind,
                    kind = RzBtn.Ok,
                    modifier = Modifier.fillMaxWidth(),
                    icon = Icons.Outlined.QrCodeScanner,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.Top,
                ) {
                    // This button does not report anything. It opens or closes the folded route in
                    // the body through toggleFold.
                    RzButton(
                        stringResource(R.string.rz_tr_not_with_picker),
                        onClick = actions.toggleFold,
                        kind = RzBtn.Ghost,
                        small = true,
                        modifier = Modifier.weight(1f),
                    )
                    // Both ghost buttons take weight 1 and so split the row equally.
                    RzButton(
                        stringResource(R.string.rz_nowhere_btn),
                        onClick = actions.askNowhere,
                        kind = RzBtn.Ghost,
                        small = true,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // Every place was checked: "nowhere" leads, finding is still possible.
            state.allGone -> {
                // In this branch the "nowhere" button is amber and full size, and finding drops to
                // a small ghost button.
                Text(
                    stringResource(R.string.rz_all_checked_label),
                    color = pal.text, style = RzText.hint,
                )
                RzButton(
                    stringResource(R.string.rz_nowhere_btn),
                    onClick = actions.askNowhere,
                    kind = RzBtn.Amber,
                    modifier = Modifier.fillMaxWidth(),
                )
                RzButton(
                    stringResource(R.string.rz_found_btn),
                    onClick = actions.startFind,
                    kind = RzBtn.Ghost,
                    modifier = Modifier.fillMaxWidth(),
                    small = true,
                    icon = Icons.Outlined.QrCodeScanner,
                )
            }
            else -> {
                // With no selection, the hint asks for a scan instead of naming a place.
                if (sel != null) {
                    // idx is zero-based, so 1 is added. If the places are still null, the total
                    // shows as 0.
                    PlaceHint(idx + 1, state.places?.places?.size ?: 0, sel)
                } else {
                    RzScanHint()
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The find button has weight 2. When not-here is present it takes two thirds
                    // of the row, and when it is the only child it fills the whole row.
                    RzButton(
                        stringResource(R.string.fh_title),
                        onClick = actions.startFind,
                        kind = RzBtn.Ok,
                        modifier = Modifier.weight(2f),
                        icon = Icons.Outlined.QrCodeScanner,
                    )
                    // Not-here needs a selected place to report against, so it is shown only with
                    // a selection.
                    if (sel != null) {
                        RzButton(
                            stringResource(R.string.rz_nothere_btn),
                            onClick = actions.notHere,
                            kind = RzBtn.Neutral,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // "Nowhere" is always offered in this branch, below the main row.
                RzButton(
                    stringResource(R.string.rz_nowhere_btn),
                    onClick = actions.askNowhere,
                    kind = RzBtn.Ghost,
                    modifier = Modifier.fillMaxWidth(),
                    small = true,
                )
            }
        }
    }
}

/**
 * The route of places: an error with retry, a loading skeleton, an empty notice,
 * or the list of stops.
 */
@Composable
private fun PlacesTrail(state: RzPositionState, actions: RzActions) {
    val pal = rzPalette()
    val places = state.places
    // The failure is shown only while there is no list. A failed reload over places that already
    // loaded keeps the old list visible.
    when {
        places == null && state.failure != null ->
            RzNotice(
                state.failure.text(), icon = Icons.Outlined.Info, warn = true,
            ) {
                RzButton(
                    stringResource(R.string.action_retry),
                    onClick = actions.retryPlaces,
                    kind = RzBtn.Amber,
                    modifier = Modifier.fillMaxWidth(),
                    small = true,
                )
            }

        // A null list with no failure means the places are still loading.
        places == null -> TrailSkeleton()

        // This is a loaded but empty list, which is different from loading. It shows an
        // informational notice with no action.
        places.places.isEmpty() ->
            RzNotice(
                stringResource(R.string.rz_no_places_title),
                icon = Icons.Outlined.Info,
                warn = false,
            ) {
                Text(stringResource(R.string.rz_no_places_body), color = pal.t2, style = RzText.hint)
            }

        else -> {
            // This is read once outside the loop, so every stop compares against the same id.
            val selId = state.selected?.locationId
            Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                // Each stop's flags are derived per place. gone comes from membership in the
                // crossed set. undo is true only for the one place whose id matches state.undo.
                places.places.forEachIndexed { i, p ->
                    Stop(
                        n = i + 1, place = p,
                        gone = p.locationId in state.crossed,
                        current = p.locationId == selId,
                        last = i == places.places.lastIndex,
                        undo = state.undo?.locationId == p.locationId,
                        onSelect = { actions.selectPlace(p.locationId) },
                        onUndo = actions.undoNotHere,
                    )
                }
            }
        }
    }
}

/** Two shimmering placeholders shown while the places load. */
@Composable
private fun TrailSkeleton() {
    // The shimmer value is applied as alpha to the whole column, so both placeholders pulse
    // together.
    val pal = rzPalette()
    val shimmer = shimmerAlpha()
    Column(
        Modifier.alpha(shimmer),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // A fixed two rows of btnH height each, matching the minimum height of a real stop box.
        repeat(2) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(Rz.btnH)
                    .clip(RoundedCornerShape(Rz.stopRadius))
                    .background(pal.overlay),
            )
        }
    }
}

/**
 * One stop of the route: a numbered dot on a rail with a connector to the next
 * stop, and the place box.
 */
@Composable
private fun Stop(
    n: Int,
    place: RozyskPlace,
    gone: Boolean,
    current: Boolean,
    last: Boolean,
    undo: Boolean,
    onSelect: () -> Unit,
    onUndo: () -> Unit,
) {
    // The same rounded shape is shared by the clip and the border of the stop box, so the outline
    // follows the clipped corners.
    val pal = rzPalette()
    val shape = RoundedCornerShape(Rz.stopRadius)
    // A zone without a location code is titled by its zone type.
    val zone = place.kind == "zone"
    val unplaced = place.locationCode.isBlank()
    val coded = !unplaced
    // For example, a zone with a blank code and zoneType RETURNS is titled with the returns zone
    // name. A zone with code "R-1" is titled "R-1" and gets a chip instead.
    val title = if (zone && unplaced) {
        if (place.zoneType == ZONE_RETURNS) stringResource(R.string.rz_zone_returns)
        else stringResource(R.string.rz_zone_receiving)
    } else place.locationCode
    // IntrinsicSize.Min makes the rail column as tall as the stop box, so the weighted connector
    // below can stretch to reach the next stop.
    Row(
        Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        // ── rail: a numbered circle over the connector ──
        Column(Modifier.width(Rz.railW), horizontalAlignment = Alignment.CenterHorizontally) {
            // Crossed stops take priority: even if the crossed place is also selected, its dot is
            // transparent.
            val bg = when {
                gone -> Color.Transparent
                current -> pal.accSolid
                else -> pal.overlay
            }
            // Only crossed dots get a visible outline. For the others a hairline-wide border is
            // still drawn, but in a transparent colour.
            val circle = Modifier
                .size(Rz.doneDot)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(bg)
                .border(
                    if (gone) Rz.grabH / 2f else Rz.hairline / 2f,
                    if (gone) pal.line2 else Color.Transparent,
                    RoundedCornerShape(Rz.radiusFull),
                )
            Box(circle, contentAlignment = Alignment.Center) {
                // The number is white only on the accent dot of the current stop.
                Text(
                    n.toString(),
                    color = if (current) Color.White else if (gone) pal.t3 else pal.t2,
                    style = RzText.stepNum,
                )
            }
            // The last stop has no connector. The weight(1f) fills whatever height remains in the
            // rail column.
            if (!last) {
                Box(
                    Modifier
                        .padding(top = Rz.spaceXxs / 2)
                        .width(Rz.grabH / 2)
                        .weight(1f)
                        .background(
                            androidx.compose.ui.graphics.Brush.verticalGradient(
                                listOf(pal.line2, pal.line),
                            ),
                        ),
                )
            }
        }
        // ── the stop box ──
        val tap = when {
            // The order matters here: undo is tested before plain gone. Otherwise a crossed stop
            // inside its undo window would not be tappable.
            gone && undo -> onUndo       // a crossed stop with an open undo window undoes
            gone -> null                 // a crossed stop is not selectable
            current -> null              // already selected
            else -> onSelect
        }
        // Clipping comes before clickable so the ripple stays inside the rounded shape. The
        // background is painted inside the click area.
        Column(
            Modifier
                .weight(1f)
                .clip(shape)
                .then(if (tap != null) Modifier.clickable(role = Role.Button, onClick = tap) else Modifier)
                .background(
                    when {
                        current -> androidx.compose.ui.graphics.Brush.verticalGradient(
                            listOf(pal.raised, pal.base),
                        )
                        gone -> androidx.compose.ui.graphics.Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Transparent),
                        )
                        else -> androidx.compose.ui.graphics.Brush.verticalGradient(
                            listOf(pal.raised, pal.raised),
                        )
                    },
                )
                .then(
                    // A crossed stop without undo gets a dashed outline.
                    if (gone && !undo) {
                        // The dashed outline is drawn with drawBehind rather than border, so it
                        // has no layout effect and follows the stopRadius corners.
                        Modifier.dashed(pal.line2)
                    } else {
                        // An open undo window gets a warning border, taking precedence only over
                        // the plain line colour. Current is tested first.
                        Modifier.border(
                            Rz.hairline,
                            when {
                                current -> pal.acc
                                undo -> pal.warnSolid
                                else -> pal.line
                            },
                            shape,
                        )
                    },
                )
                .heightIn(min = Rz.btnH)
                .padding(if (current) Rz.stopCurPad else Rz.stopPadH),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            // The current stop shows its units or reason in full. The others show a one-line
            // summary or the crossed-out state.
            if (current) SelectedStop(title, place, zone, coded)
            else IdleStop(title, place, zone, coded, gone, undo, onUndo)
        }
    }
}

/** The selected stop's content: title, then its units or a reason line. */
@Composable
private fun SelectedStop(title: String, place: RozyskPlace, zone: Boolean, coded: Boolean) {
    val pal = rzPalette()
    // A codeless zone uses the zone text style. Every other title uses the device's code style in
    // bold.
    val titleStyle = if (zone && !coded) RzText.zone else rzDev().code.copy(fontWeight = FontWeight.Bold)
    androidx.compose.foundation.layout.FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = pal.text, style = titleStyle)
        // Only a zone with its own code gets the chip, because the codeless ones already carry the
        // zone kind in the title.
        if (zone && coded) RzChip(zoneChip(place))
    }
    // For example, a stock place with qtyOnHand 12, no units, no boxes and no pallets counts as
    // loose and shows the loose line with 12.
    val loose = place.units.isEmpty() && looseOnly(place)
    when {
        // Units win over the loose line. The reason text appears only when there are neither units
        // nor loose stock.
        place.units.isNotEmpty() -> RzPlaceTrees(place.units)
        loose -> Text(
            stringResource(R.string.rz_tr_loose, place.qtyOnHand),
            color = pal.t2, style = RzText.why,
        )
        else -> Text(why(place), color = pal.t2, style = RzText.why)
    }
    // The already-tried pill is shown on the selected stop even if the place is otherwise
    // unremarkable.
    if (place.notFoundBefore) {
        androidx.compose.foundation.layout.FlowRow {
            InlineNotFoundHint()
        }
    }
}

/** A stop that isn't selected: title and summary, or the crossed-out state with undo. */
@Composable
private fun IdleStop(
    title: String,
    place: RozyskPlace,
    zone: Boolean,
    coded: Boolean,
    gone: Boolean,
    undo: Boolean,
    onUndo: () -> Unit,
) {
    // The alpha is applied to the text column only, so an undo button on the same row stays at
    // full opacity.
    val pal = rzPalette()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A crossed stop dims unless its undo window is open.
        Column(
            Modifier
                .weight(1f)
                .then(if (gone && !undo) Modifier.alpha(GONE_ALPHA) else Modifier),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                // The idle title uses the plain code style, not the bold one of the selected stop.
                val titleStyle = if (zone && !coded) RzText.zone else RzText.cd
                Text(
                    title, color = pal.text, style = titleStyle,
                    textDecoration = if (gone) TextDecoration.LineThrough else null,
                )
                if (zone && coded) RzChip(zoneChip(place))
            }
            // Crossed stops replace the summary with a status line. That line differs depending on
            // whether undo is still possible.
            if (gone) {
                Text(
                    stringResource(
                        if (undo) R.string.rz_tr_crossed_undo else R.string.rz_tr_crossed_final),
                    color = pal.t3, style = RzText.cab,
                )
            } else {
                Text(summary(place), color = pal.t2, style = RzText.why)
            }
        }
        // Exactly one trailing element is shown: the undo button inside the window, an arrow on an
        // active stop, or nothing on a finally crossed stop.
        if (gone && undo) {
            RzButton(
                stringResource(R.string.remove_return), onClick = onUndo,
                kind = RzBtn.Amber, small = true, icon = Icons.AutoMirrored.Outlined.Undo,
            )
        } else if (!gone) {
            Icon(
                Icons.Outlined.KeyboardArrowDown, null, Modifier.size(Rz.iconSm),
                pal.t3,
            )
        }
    }
    // Shows how much of the undo window is left.
    if (gone && undo) UndoBar()
    // The already-tried pill is suppressed on crossed stops.
    if (!gone && place.notFoundBefore) {
        androidx.compose.foundation.layout.FlowRow {
            InlineNotFoundHint()
        }
    }
}

/** A warning bar that shrinks from full to empty over five seconds. */
@Composable
private fun UndoBar() {
    val pal = rzPalette()
    // The Animatable starts full. It is remembered per UndoBar instance, so a newly shown bar
    // always starts again from 1.
    val left = remember {
        androidx.compose.animation.core.Animatable(1f)
    }
    // Keyed on Unit, the animation runs once each time the bar enters composition, going linearly
    // to 0 over 5000 ms.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        left.animateTo(
            0f,
            androidx.compose.animation.core.tween(
                5000,
                easing = androidx.compose.animation.core.LinearEasing,
            ),
        )
    }
    Box(
        Modifier
            .fillMaxWidth()
            .height(Rz.grabH)
            .clip(RoundedCornerShape(Rz.radiusFull))
            .background(pal.warnBg),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            Modifier
                .fillMaxWidth(left.value)
                .height(Rz.grabH)
                .background(pal.warnSolid),
        )
    }
}

/** The stop summary: pallets or boxes in bold, then box count and total quantity. */
@Composable
private fun summary(place: RozyskPlace): androidx.compose.ui.text.AnnotatedString {
    val pal = rzPalette()
    val noun = androidx.compose.ui.text.SpanStyle(
        color = pal.text, fontWeight = FontWeight.Bold)
    // With no groups, the summary falls back to the shelf quantity or the reason text.
    val groups = place.units.treeGroups()
    if (groups.isEmpty()) {
        // Without units: stock and loose places show the shelf quantity, others the reason.
        if (place.kind != "stock" && !looseOnly(place)) return androidx.compose.ui.text.buildAnnotatedString { append(why(place)) }
        val head = stringResource(R.string.rz_tr_on_shelf, place.qtyOnHand)
        return androidx.compose.ui.text.buildAnnotatedString { withStyle(noun) { append(head) } }
    }
    // pallets counts the groups that carry a pallet. boxCount adds up the boxes across all groups,
    // with or without a pallet.
    val pallets = groups.count { it.pallet != null }
    val boxCount = groups.sumOf { it.boxes.size }
    // When any pallet exists, the bold noun is the pallet count and the boxes move into the tail.
    val boxes = when {
        pallets > 0 -> androidx.compose.ui.res.pluralStringResource(
            R.plurals.rz_tr_pallets, pallets, pallets)
        else -> androidx.compose.ui.res.pluralStringResource(
            R.plurals.rz_tr_boxes, boxCount, boxCount)
    }
    // For example, 2 pallet groups, 3 boxes and a total qty of 40 produce a bold "2 pallets"
    // followed by " · 3 boxes · 40". With no pallets, the tail is just " · 40".
    val also = when {
        pallets > 0 && boxCount > 0 ->
            " · " + androidx.compose.ui.res.pluralStringResource(
                R.plurals.rz_tr_boxes, boxCount, boxCount)
        else -> ""
    }
    val qty = groups.sumOf { it.qty }
    val tail = also + " · " + stringResource(R.string.rz_tr_qty, qty)
    return androidx.compose.ui.text.buildAnnotatedString {
        withStyle(noun) { append(boxes) }
        append(tail)
    }
}

/** "Place N of M" hint for the selected place, with a bold call to scan. */
@Composable
private fun PlaceHint(i: Int, n: Int, place: RozyskPlace) {
    val pal = rzPalette()
    // A blank code becomes the zone name even when the place kind is not "zone", unlike the title
    // in Stop.
    val here = place.locationCode.ifBlank {
        if (place.zoneType == ZONE_RETURNS) stringResource(R.string.rz_zone_returns)
        else stringResource(R.string.rz_zone_receiving)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.QrCodeScanner, null,
            Modifier.size(Rz.scanHintIcon), pal.acc,
        )
        // i arrives already one-based from PositionPanel.
        val head = stringResource(R.string.rz_tr_place_n_of_m, i, n, here)
        val scan = stringResource(R.string.rz_tr_scan_hint_b)
        Text(
            androidx.compose.ui.text.buildAnnotatedString {
                append(head)
                // Only the call to scan is bold and in the main text colour. The head keeps the
                // muted t3 colour set on the Text.
                withStyle(androidx.compose.ui.text.SpanStyle(color = pal.text, fontWeight = FontWeight.Bold)) {
                    append(scan)
                }
            },
            color = pal.t3, style = RzText.cab,
        )
    }
}

// Leading characters of the last-movement time shown in the history reason.
private const val DATE_LEN = 5

/** Subtitle of the folded route row: place code, quantity and box count. */
@Composable
@ReadOnlyComposable
private fun foldSub(place: RozyskPlace): String {
    // Units' quantity when there is any, else the place's own quantity.
    val qty = place.units.sumOf { it.qtyOnHand }.takeIf { it > 0 } ?: place.qtyOnHand
    // A blank code is dropped from the joined list rather than leaving an empty segment.
    val where = place.locationCode
    // The box segment appears only for a positive boxesCount.
    val boxes = if (place.boxesCount > 0)
        androidx.compose.ui.res.pluralStringResource(
            R.plurals.rz_tr_boxes, place.boxesCount, place.boxesCount) else null
    // For example, code "A-1", unit quantities 3 and 4, and boxesCount 2 give "A-1 · 7 · 2 boxes",
    // with the quantity formatted by the rz_tr_qty string.
    return listOfNotNull(
        where.takeUnless { it.isBlank() },
        stringResource(R.string.rz_tr_qty, qty),
        boxes,
    ).joinToString(" · ")
}

/** Chip text for a coded zone: its kind, plus the box count when there are boxes. */
@Composable
@ReadOnlyComposable
private fun zoneChip(place: RozyskPlace): String {
    // The chip label uses the receiving title for every zoneType except RETURNS.
    val spell = if (place.zoneType == ZONE_RETURNS) stringResource(R.string.rz_kind_returns)
    else stringResource(R.string.wms_receiving_title)
    val n = place.boxesCount
    // For example, a returns zone with 3 boxes gives the returns label plus " · 3 boxes", and with
    // 0 boxes only the label.
    return if (n > 0) spell + " · " + androidx.compose.ui.res.pluralStringResource(
        R.plurals.rz_tr_boxes, n, n) else spell
}

// ── Pieces ───────────────────────────────────────────────────────────────────

/** A dashed rounded outline drawn behind the content. */
private fun Modifier.dashed(color: Color): Modifier = this.drawBehind {
    // The corner radius matches the stop shape. DASH is in raw pixels, so the dash length does not
    // scale with screen density.
    val r = Rz.stopRadius.toPx()
    drawRoundRect(
        color = color,
        cornerRadius = CornerRadius(r, r),
        style = Stroke(
            width = Rz.hairline.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(DASH, DASH)),
        ),
    )
}

/** True when [place] holds stock but no units, boxes or pallets. */
private fun looseOnly(place: RozyskPlace): Boolean =
    place.units.isEmpty()
        && place.kind != "history"
        && place.qtyOnHand > 0
        && place.boxesCount == 0
        && place.palletsCount == 0

/** True when [place] has stock that isn't in a coded handling unit. */
private fun hasLoose(place: RozyskPlace): Boolean =
    looseOnly(place) || place.units.any { u ->
        u.loose || u.handlingUnitCode.isNullOrBlank()
    }

/** Why [place] is on the route: stock status, last movement, or the zone's hint. */
@Composable
@ReadOnlyComposable
private fun why(place: RozyskPlace): String = when (place.kind) {
    "stock" -> stringResource(
        // All of the stock on hand is reserved.
        if (place.qtyAllocated >= place.qtyOnHand && place.qtyOnHand > 0)
            R.string.rz_why_stock_reserved else R.string.rz_why_stock_free,
        place.qtyOnHand)
    "history" -> stringResource(
        R.string.cm_more_sub,
        (place.movementLabel ?: "").replaceFirstChar { it.uppercase(Locale.ROOT) },
        rzWhen(place.lastMovedAt)?.take(DATE_LEN).orEmpty(),
    ).trim()
    else -> stringResource(
        if (place.zoneType == ZONE_RETURNS) R.string.rz_zone_returns_hint
        else R.string.rz_zone_receiving_hint)
}

/** The "already tried here" pill beside a place that was reported not found before. */
@Composable
private fun InlineNotFoundHint() {
    // The Wait tone is used for places reported as not found on an earlier attempt.
    RzPill(stringResource(R.string.rz_pill_tried), RzPillTone.Wait)
}
