/*
 * Shows short-lived inventory notices in Compose. InventorySignalHost collects InventorySignalBus
 * events and passes each one to reduceSignal, together with the current strip and the set of seen
 * keys. It stores the returned pair as remembered state. A second effect clears the strip three
 * seconds after its shownAt value changes. The title and sub extensions pick string resources from
 * the event's already flag, the count and the source, and InventorySignalNotice draws the card
 * using the accent colour and icon from signalLook.
 */
package store.denco.assembler.ui.component.rz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.delay

import store.denco.assembler.R
import store.denco.assembler.core.InventorySignalBus
import store.denco.assembler.core.SignalSource
import store.denco.assembler.core.SignalStrip
import store.denco.assembler.core.reduceSignal
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzHunt
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** A notice card for an inventory signal: an accent-bordered row with an icon, a title,
 *  an optional name line and a sub line. */
@Composable
fun InventorySignalNotice(
    kind: SignalKind,
    title: String,
    sub: String,
    modifier: Modifier = Modifier,
    name: String? = null,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.noticeRadius)
    // The accent returned by signalLook tints both the border and the icon, so the kind sets the
    // card's whole colour.
    val (accent, icon) = signalLook(kind)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(p.raised)
            .border(Rz.hairline, accent, shape)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs + Rz.spaceXxs / 2),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(icon, contentDescription = null, Modifier.size(RzHunt.signalIcon), tint = accent)
        Column(
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs / 2),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = p.text, style = RzText.nmCard)
            /* The optional name line is shown only when it is non-blank and at most
             * 100 chars long. */
            if (name != null && name.isNotBlank() && name.length <= 100) {
                Text(name, color = p.text, style = RzText.nmFull)
            }
            Text(sub, color = p.t2, style = RzText.cab)
        }
    }
}

/**
 * Marked composable because rzPalette is read inside it; each SignalKind has a branch, and Adding
 * gets the muted t3 colour.
 */
@Composable
private fun signalLook(kind: SignalKind): Pair<Color, ImageVector> = when (kind) {
    SignalKind.Added -> rzPalette().okSolid to Icons.Outlined.CheckCircle
    SignalKind.Already -> rzPalette().acc to Icons.Outlined.Info
    SignalKind.Queued -> rzPalette().warnSolid to Icons.Outlined.WifiOff
    SignalKind.Adding -> rzPalette().t3 to Icons.Outlined.CheckCircle
}

/** Title of a signal strip: already-on-board, a counted add, or a single add. */
@Composable
internal fun SignalStrip.title(): String = when {
    // The already flag is checked before the count, so an already-on-board strip with count 3
    // still gets the plain already title.
    event.already -> stringResource(R.string.hunt_sig_already)
    // A count of 2 formats hunt_sig_added_n with 2; a count of 1 or less falls through to the
    // single-add title.
    count > 1 -> stringResource(R.string.hunt_sig_added_n, count)
    else -> stringResource(R.string.hunt_sig_added)
}

@Composable
internal fun SignalStrip.sub(): String {
    // An already-on-board strip uses a fixed body and ignores the source and code.
    if (event.already) return stringResource(R.string.hunt_sig_already_body)
    // Only SignalSource.Pick gets the pick label; every other source uses the rozysk label.
    val source = stringResource(
        if (event.source == SignalSource.Pick) {
            R.string.hunt_sig_src_pick
        } else {
            R.string.hunt_sig_src_rozysk
        },
    )
    // A counted strip with names reads as the source label, a colon, then the names joined by
    // commas.
    return if (count > 1 && names.isNotEmpty()) {
        "$source: ${names.joinToString(", ")}"
    } else {
        // Otherwise the code and the source are joined with a middle dot, and a null code is
        // dropped, leaving just the source label.
        listOfNotNull(event.code, source).joinToString(" · ")
    }
}

/**
 * A bottom-centre overlay that collects [InventorySignalBus] events, folds them with
 * [reduceSignal] into the current [SignalStrip] and shows it as an [InventorySignalNotice]
 * until it dissolves.
 */
@Composable
fun BoxScope.InventorySignalHost(modifier: Modifier = Modifier) {
    var strip by remember { mutableStateOf<SignalStrip?>(null) }
    // Holds the key set that reduceSignal returns, fed back into the next call so the reduction
    // can depend on earlier events.
    var seen by remember { mutableStateOf<Set<String>>(emptySet()) }
    LaunchedEffect(Unit) {
        InventorySignalBus.events.collect { event ->
            val reduced = reduceSignal(strip, seen, event, System.currentTimeMillis())
            seen = reduced.second
            strip = reduced.first
        }
    }
    /* Dissolve after 3 s, but only while this strip is still the current one. */
    val s = strip
    // Keyed on shownAt, so a strip with a new shownAt cancels the running timer and starts a fresh
    // one.
    LaunchedEffect(s?.shownAt) {
        if (s == null) return@LaunchedEffect
        delay(3000L)
        // Compared by reference, so only the exact strip this timer was started for is cleared.
        if (strip === s) strip = null
    }
    if (s != null) {
        // Anchored to the bottom centre of the parent box, lifted by signalLift, with its width
        // capped at twice panelMaxW.
        Box(
            modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = rzDev().pad)
                .padding(bottom = RzHunt.signalLift)
                .widthIn(max = Rz.panelMaxW * 2f),
        ) {
            // Only the Already and Added kinds come from the host; the other kinds are used only
            // by direct callers.
            InventorySignalNotice(
                kind = if (s.event.already) SignalKind.Already else SignalKind.Added,
                title = s.title(),
                sub = s.sub(),
                /* The name is shown only for a single-item strip. */
                name = s.event.name.takeIf { s.count == 1 },
            )
        }
    }
}
