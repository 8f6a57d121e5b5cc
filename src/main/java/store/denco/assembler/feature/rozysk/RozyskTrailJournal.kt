/*
 * Renders the path tab of a rozysk order from the trail data and current position held in
 * RzOrderState. PathJournal decides between a loading skeleton, the timeline and an empty state.
 * The timeline splits trail steps into ordinary path steps and steps whose group is "rozysk". Path
 * steps go through PathNode, which picks an icon, tone, title and extra content by step kind and
 * hands layout to Node. Rozysk steps are converted to RozyskJournalEvent and drawn by JournalRow.
 * Nothing is stored here: every call redraws from the passed RzOrderState, RozyskPlaces and
 * RozyskPosition.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.MoveToInbox
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Route
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.component.shimmerAlpha
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Вкладка пути: вертикальная лента шагов из [RozyskPlaces.trail]
 * и отдельная группа событий розыска.
 */

private const val DAY_MS: Long = 24L * 60 * 60 * 1000

/** Размер кода в узлах пути. */
private const val PATH_SIZE = 15

/** Количество строк скелета при загрузке пути. */
private const val SKEL_ROWS = 5

/**
 * Overrides the font size of RzText.illTitle for the empty-state title in PathEmpty.
 */
private val EMPTY_TITLE = 18.sp

@Composable
fun ColumnScope.PathJournal(o: RzOrderState, a: RzActions) {
    val trailData = o.trailPlaces

    when {
        // The timeline appears only for a loaded, non-empty trail. A loaded but empty trail falls
        // through to the else branch, so it looks the same as a failed load.
        trailData != null && trailData.trail.isNotEmpty() -> {
            JourneyTimeline(trailData, o.trailLine)
        }
        // Still loading means no data and no recorded failure yet. If trailFailure is set while
        // trailPlaces is null, the empty state is shown instead.
        trailData == null && o.trailFailure == null -> {
            RzBody { JourneySkeleton() }
        }
        else -> {
            RzBody { PathEmpty(a) }
        }
    }
}

/**
 * Matches the timeline condition in PathJournal: null trailPlaces makes the chain null, which
 * isNullOrEmpty treats as empty, so the result is false.
 */
fun RzOrderState.hasPath(): Boolean = !trailPlaces?.trail.isNullOrEmpty()


@Composable
private fun ColumnScope.JourneyTimeline(places: RozyskPlaces, position: RozyskPosition?) {
    // Each filter keeps the original trail order within its group. A step whose group is anything
    // other than "rozysk", null included, counts as a path step.
    val pathEvents = places.trail.filter { it.group != "rozysk" }
    val rozyskEvents = places.trail.filter { it.group == "rozysk" }

    RzBody {
        // The picked-but-not-packed warning, when present, is drawn above the position and both
        // groups.
        if (places.pickedNotPacked) NowCard(places)
        if (position != null) {
            PositionCompact(position)
        }
        if (pathEvents.isNotEmpty()) {
            GroupLabel(stringResource(R.string.rz_tr_group_path))
            // The last path node drops its connector only when no rozysk group follows. Otherwise
            // the line visually continues toward the next group.
            pathEvents.forEachIndexed { i, e ->
                PathNode(e, isLast = i == pathEvents.lastIndex && rozyskEvents.isEmpty())
            }
        }
        if (rozyskEvents.isNotEmpty()) {
            GroupLabel(stringResource(R.string.rz_tr_group_rozysk))
            // The index both marks the last row and builds the event id, so ids like "t0" and "t1"
            // are unique only within this list.
            rozyskEvents.forEachIndexed { i, e ->
                JournalRow(e.asEvent(i), i == rozyskEvents.lastIndex)
            }
        }
    }
}

/**
 * Adapts a trail step to the journal event shape. A null event becomes an empty kind. A missing
 * actorName falls back to "№" plus actorId converted with toLong(), so an id of 42 gives "№42",
 * and the result is null when both are absent.
 */
private fun RozyskTrailStep.asEvent(i: Int) = RozyskJournalEvent(
    id = "t$i",
    kind = event ?: "",
    at = at,
    actorName = actorName ?: actorId?.let { "№${it.toLong()}" },
    locationCode = locationCode,
    qty = qty,
)

@Composable
private fun NowCard(places: RozyskPlaces) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.noticeRadius)
    val pickedMs = rzMillis(places.pickedAt)
    // Whole days since picking, using integer division, so 36 hours gives 1. A pickedAt in the
    // future gives a negative value, which is clamped to 0. The value is null when rzMillis yields
    // null for pickedAt.
    val days = pickedMs?.let { ((System.currentTimeMillis() - it) / DAY_MS).toInt().coerceAtLeast(0) }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(p.warnBg)
            .border(Rz.hairline, p.warnSolid, shape)
            .padding(horizontal = Rz.noticePad, vertical = Rz.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Warning, null, Modifier.size(Rz.iconMd), p.warn)
        Column {
            // A null days and 0 days both read as "today". Only a positive count uses the plural
            // resource, which receives days as both quantity and format argument.
            val ago = when {
                days == null -> stringResource(R.string.rz_tr_ago_today)
                days > 0 -> pluralStringResource(R.plurals.rz_tr_days, days, days)
                else -> stringResource(R.string.rz_tr_ago_today)
            }
            Text(
                stringResource(R.string.rz_tr_now_title, ago),
                color = p.text, style = RzText.nmCard.copy(fontWeight = FontWeight.W700),
            )
            // An empty short staff name is replaced by the generic staff label, so the subtitle
            // always has someone to name.
            val who = staffShort(places.pickedByName, places.pickedBy)
                .ifEmpty { stringResource(R.string.rz_tr_staff) }
            // A null timestamp becomes an empty string, so the subtitle format still gets its
            // second argument.
            val at = rzAt(places.pickedAt).orEmpty()
            Text(
                stringResource(R.string.rz_tr_now_sub, who, at),
                color = p.t2, style = RzText.why,
            )
        }
    }
}

/** Разделитель группы: подпись и линия. */
@Composable
private fun GroupLabel(text: String) {
    val p = rzPalette()
    Row(
        Modifier.padding(top = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text.uppercase(), color = p.t3, style = RzText.label)
        // weight(1f) lets the hairline take whatever width the uppercase label leaves in the row.
        Box(Modifier.weight(1f).height(Rz.hairline).background(p.line))
    }
}

/**
 * Узел пути по виду шага.
 *
 * ```
 *  [●]
 *   ⎪
 *  [●]
 * ```
 *
 * - "●" — кружок `doneDot` с иконкой внутри.
 * - "⎪" — вертикальная соединительная линия до следующего узла.
 *
 * [isLast] — если это последняя нода, линия под ней не рисуется.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PathNode(e: RozyskTrailStep, isLast: Boolean) {
    val p = rzPalette()
    // A blank actorName is treated like a missing one and falls back to staffWho with only the
    // actor id.
    val who = if (!e.actorName.isNullOrBlank()) e.actorName else staffWho(null, e.actorId)
    val at = rzWhen(e.at)

    // Each known kind fixes the icon, tone and title. Any other kind, including picking, falls to
    // the last branch.
    when (e.kind) {
        "received" -> Node(
            Icons.Outlined.MoveToInbox, Tone(p.accBg, p.acc),
            stringResource(R.string.rz_tr_received), isLast, pathNodeMeta(e, who, at),
            e.receiptNumber?.let { rcpt ->
                @Composable {
                    // Shown only when the step has a receipt number. A null qty is printed as 0.
                    Text(
                        stringResource(R.string.rz_tr_received_sub, rcpt, e.qty ?: 0),
                        color = p.t2, style = RzText.why,
                    )
                }
            },
        )
        "placed" -> Node(
            Icons.Outlined.Place, Tone(p.overlay, p.t2),
            stringResource(R.string.rz_tr_placed, e.locationCode ?: ""), isLast,
            pathNodeMeta(e, who, at),
        ) {
            // The placement method picks the subtitle: "auto" and "scan" have their own text, and
            // any other value, null included, reads as manual.
            Text(
                stringResource(
                    when (e.how) {
                        "auto" -> R.string.rz_tr_placed_auto
                        "scan" -> R.string.rz_tr_placed_scan
                        else -> R.string.rz_tr_placed_manual
                    },
                ),
                color = p.t2, style = RzText.why,
            )
        }
        "pallet" -> Node(
            Icons.Outlined.Layers, Tone(p.overlay, p.t2),
            stringResource(R.string.rz_tr_palleted), isLast,
            pathNodeMeta(e, who, at),
        ) {
            // With no pallet code the content slot is still passed but draws nothing, so only
            // title and meta appear.
            e.palletCode?.let { RzCode(it, PATH_SIZE) }
        }
        "boxes" -> Node(
            Icons.Outlined.Inventory2, Tone(p.overlay, p.t2),
            stringResource(R.string.rz_tr_boxed), isLast,
            pathNodeMeta(e, who, at),
        ) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                // Each box is destructured into code and quantity. The quantity label appears only
                // when it is non-null, and FlowRow wraps boxes onto new lines when they overflow.
                e.getBoxList().forEach { (code, qty) ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RzCode(code, PATH_SIZE)
                        qty?.let {
                            Text(
                                stringResource(R.string.rz_tr_qty, it),
                                color = p.t2, style = RzText.why,
                            )
                        }
                    }
                }
            }
        }
        // Отбор или неизвестный вид шага
        else -> Node(
            Icons.Outlined.Person, Tone(p.warnBg, p.warn, true),
            stringResource(R.string.rz_tr_picked_step), isLast,
            stringResource(R.string.rz_tr_picked_meta, pathNodeMeta(e, who, at)),
        ) {
            RzPathChain(
                RozyskPickedFrom(
                    locationCode = e.locationCode,
                    palletCode = e.palletCode,
                    handlingUnitCode = e.handlingUnitCode,
                ),
                PATH_SIZE,
            )
        }
    }
}

/**
 * Строка meta под заголовком шага.
 * Составная из: автор + [extra] + at.
 */
private fun pathNodeMeta(
    e: RozyskTrailStep,
    who: String?,
    at: String?,
    vararg extra: String?,
): String {
    // The author is added only when the step has an actorName or actorId, so a fallback name is
    // not shown for anonymous steps. Null extras are dropped. For example, who "W" and at "T" give
    // "W · T", and no author and no time give an empty string.
    val parts = buildList {
        if (e.actorName != null || e.actorId != null) who?.let { add(it) }
        extra.filterNotNull().forEach { add(it) }
        at?.let { add(it) }
    }
    return parts.joinToString(" · ")
}

/**
 * Один узел (doneDot с иконкой + линия до следующего).
 * [content] — дополнительный контент между заголовком и meta.
 */
@Composable
private fun Node(
    icon: ImageVector,
    tone: Tone,
    title: String,
    isLast: Boolean,
    meta: String,
    content: (@Composable () -> Unit)? = null,
) {
    val p = rzPalette()
    // IntrinsicSize.Min gives the row the height of its taller side, the text column. The rail's
    // weighted connector can then stretch to the bottom instead of having no bounded height to
    // fill.
    Row(
        Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        Column(Modifier.width(Rz.railW), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier
                    .size(Rz.doneDot)
                    .then(if (tone.halo) Modifier.border(Rz.nodeHalo, tone.bg, CircleShape) else Modifier)
                    .clip(CircleShape)
                    .background(tone.bg),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, Modifier.size(Rz.iconSm), tone.ink) }
            // The last node in a run draws no connector below its dot.
            if (!isLast) {
                Box(
                    Modifier
                        .padding(vertical = Rz.spaceXxs / 2)
                        .width(Rz.grabH / 2)
                        .weight(1f)
                        .background(p.line2),
                )
            }
        }
        Column(
            Modifier.weight(1f).padding(bottom = Rz.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs / 2),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                title, color = p.text,
                style = RzText.journalTitle,
            )
            content?.invoke()
            // A blank meta string draws no meta line, rather than an empty one.
            if (meta.isNotBlank()) {
                Text(meta, color = p.t3, style = RzText.cab)
            }
        }
    }
}

/** Пустой путь: событий нет, кнопка ведёт на вкладку позиций. */
@Composable
private fun PathEmpty(a: RzActions) {
    val p = rzPalette()
    Column(
        Modifier.fillMaxWidth().padding(Rz.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(Rz.emptyIconBig).clip(CircleShape).background(p.overlay),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is sized at half of iconXl plus spaceXs, relative to the emptyIconBig
            // circle around it.
            Icon(
                Icons.Outlined.Route,
                null,
                Modifier.size(Rz.iconXl / 2 + Rz.spaceXs),
                p.t2,
            )
        }
        Text(
            stringResource(R.string.rz_tr_empty_title),
            color = p.text, style = RzText.illTitle.copy(fontSize = EMPTY_TITLE),
        )
        Text(
            stringResource(R.string.rz_tr_empty_body),
            color = p.t2, style = RzText.hint,
        )
        // The only action here switches to the Positions tab through a.selectTab.
        RzButton(
            stringResource(R.string.rz_tr_to_positions),
            { a.selectTab(RzTab.Positions) },
            RzBtn.Neutral,
            Modifier.fillMaxWidth().padding(horizontal = Rz.spaceXs),
            true,
        )
    }
}

/** Скелет вкладки пути: плашка и [SKEL_ROWS] строк-заглушек. */
@Composable
internal fun JourneySkeleton() {
    val p = rzPalette()
    // One pulsing alpha value is applied to the whole column, so every placeholder fades in step.
    val pulse = shimmerAlpha()
    Column(
        Modifier
            .fillMaxWidth()
            .padding(Rz.spaceMd)
            .alpha(pulse),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
    ) {
        // Placeholder for the warning card, using the notice corner radius and the skelNow height.
        Box(Modifier.fillMaxWidth().height(Rz.skelNow).clip(RoundedCornerShape(Rz.noticeRadius)).background(p.overlay))
        repeat(SKEL_ROWS) {
            Row(Modifier.height(Rz.skelRow), horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm)) {
                Box(Modifier.size(Rz.doneDot).clip(CircleShape).background(p.overlay))
                Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
                    // Three bars at 55%, 80% and 35% of the width stand in for the title, content
                    // and meta lines of a real node.
                    listOf(0.55f, 0.80f, 0.35f).forEach { f ->
                        Box(Modifier.fillMaxWidth(f).height(Rz.spaceSm).clip(RoundedCornerShape(Rz.spaceXxs)).background(p.overlay))
                    }
                }
            }
        }
    }
}
