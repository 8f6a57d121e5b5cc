/*
 * Builds the Compose pieces of the rozysk trail: a lookup for an unpacked pick on a position,
 * pallet and box trees of stock units, code and path displays, a picked-by warning card, staff and
 * time labels, and compact rows for folds and positions. Unit lists pass through treeGroups into
 * RzTreeGroup values. RzPlaceTrees shows at most three of these groups, and each RzPlaceTree shows
 * at most three boxes; both reveal the rest through the shared dashed MoreButton. RzCode is the
 * common way codes are drawn, and both the tree rows and RzPathChain inside RzPickedCard reuse it.
 * Expansion state lives only in remembered local flags, and the drawn parts take colours from
 * rzPalette() and sizes from Rz.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Number of boxes a tree lists before the rest fold behind a more-button; MAX_TREES does the same
 * for whole trees in RzPlaceTrees.
 */
private const val TREE_SHOWN = 3
private const val MAX_TREES = 3
/**
 * Number of trailing characters RzCode emphasizes; a code of this length or shorter is shown
 * whole.
 */
private const val TAIL = 4
private const val CHAIN_SIZE = 20
private const val PICKER_NAME = 17
private const val NO_PALLET_SP = 15
/**
 * Duration in milliseconds of a tree's expand animation.
 */
private const val MOTION_MS = 200
/**
 * Dash and gap length of the more-button outline, given in pixels as dashPathEffect expects.
 */
private const val DASH = 10f
/**
 * Size of the dimmed prefix relative to the tail, e.g. size 22 gives 15.4 sp unless chipMono's
 * font size is larger.
 */
private const val PREFIX_K = 0.7f
/**
 * Radius in pixels of the picked card's warning glow, measured from its top-left corner.
 */
private const val RADIAL = 600f
/**
 * Milliseconds in one day, used by rzAgo to count whole elapsed days.
 */
private const val DAY_MS = 86_400_000L
/**
 * Matches digit groups joined by dots with at least one dot, e.g. 12.3.04; RzCode never splits
 * such codes.
 */
private val LOCATION_LIKE = Regex("""^\d+(\.\d+)+$""")

/**
 * Returns the pick that is not packed yet. places is checked before line, so when both qualify the
 * places data wins, and the result is null when neither qualifies.
 */
val RzPositionState.picked: RzPicked?
    get() {
        places?.takeIf { it.pickedNotPacked }?.let {
            return RzPicked(it.pickedBy, it.pickedByName, it.pickedAt, it.pickedFrom)
        }
        line.takeIf { it.pickedNotPacked }?.let {
            return RzPicked(it.pickedBy, it.pickedByName, it.pickedAt, it.pickedFrom)
        }
        return null
    }

/** Groups boxed units by their pallet; units without a box are summed into a trailing pallet-less group. */
fun List<RozyskUnit>.treeGroups(): List<RzTreeGroup> {
    // Only boxed units are grouped here, and a blank parent code becomes null so that blank and
    // missing pallets share one group. Within a group, boxes sort by quantity descending and then
    // by code, with the loose count set to 0. Groups are then ordered with pallets first (false
    // sorts before true) and larger qty earlier.
    val groups = filter { !it.loose && !it.handlingUnitCode.isNullOrBlank() }
        .groupBy { unit -> unit.parentHandlingUnitCode?.takeIf { it.isNotBlank() } }
        .map { (pallet, units) ->
            RzTreeGroup(
                pallet,
                units.map { (it.handlingUnitCode ?: "") to it.qtyOnHand }
                    .sortedWith(compareBy<Pair<String, Int>>({ -it.second }, { it.first })),
                0,
            )
        }
        .sortedWith(compareBy<RzTreeGroup>({ it.pallet == null }, { -it.qty }))
    // This filter is the exact complement of the one above, so each unit is counted exactly once,
    // either as a box or as loose stock.
    val loose = filter { it.loose || it.handlingUnitCode.isNullOrBlank() }.sumOf { it.qtyOnHand }
    // Example: boxes B1 (5) and B2 (7) on P1, box B3 (2) without a pallet and one loose unit of 4
    // give [P1: B2, B1], [null: B3], [null, no boxes, loose 4]. When the loose total is zero or
    // less, no trailing group is added.
    return if (loose > 0) groups + RzTreeGroup(null, emptyList(), loose) else groups
}

/** Shows a code with a dimmed prefix and an emphasized tail; location-like and short codes are shown whole. */
@Composable
fun RzCode(
    code: String,
    size: Int = 22,
    modifier: Modifier = Modifier,
) {
    val c = rzPalette()
    val base = RzText.cd.copy(
        fontSize = size.sp,
        fontWeight = FontWeight.W700,
        letterSpacing = (-0.03f).em,
    )
    // A location-like code is read as a whole, and a code no longer than TAIL has no prefix to
    // dim.
    if (LOCATION_LIKE.matches(code) || code.length <= TAIL) {
        Text(text = code, modifier = modifier, style = base, color = c.text)
        return
    }
    val minSp = RzText.chipMono.fontSize.value
    // The prefix shrinks with the requested size but never falls below chipMono's size, e.g. size
    // 20 gives 14 sp.
    val prefixSp = (size * PREFIX_K).coerceAtLeast(minSp)
    Row(modifier = modifier) {
        // Both texts align by baseline so that the smaller prefix sits on the tail's line; e.g.
        // ABC123456 becomes a dimmed ABC12 followed by a bold 3456.
        Text(
            text = code.dropLast(TAIL),
            modifier = Modifier.alignByBaseline(),
            style = RzText.chipMono.copy(fontSize = prefixSp.sp),
            color = c.t2,
        )
        Text(
            text = code.takeLast(TAIL),
            modifier = Modifier.alignByBaseline(),
            style = base,
            color = c.text,
        )
    }
}

/**
 * Rounded pill with the quantity text, shared by pallet rows and box rows of the tree.
 */
@Composable
private fun QtyPill(qty: Int) {
    val c = rzPalette()
    Text(
        text = stringResource(R.string.rz_tr_qty, qty),
        modifier = Modifier
            .clip(RoundedCornerShape(Rz.radiusFull))
            .background(c.overlay)
            .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
        style = RzText.pill,
        color = c.t2,
    )
}

/**
 * One tree line made of an icon, code content supplied by the caller, and a quantity pill.
 */
@Composable
private fun TreeRow(
    icon: ImageVector,
    content: @Composable () -> Unit,
    qty: Int,
) {
    val c = rzPalette()
    FlowRow(
        modifier = Modifier.fillMaxWidth().heightIn(min = Rz.treeRow),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(Rz.iconSm),
            tint = c.t3,
        )
        content()
        // The weighted spacer takes the width left on its FlowRow line, which pushes the pill to
        // the right edge; when the content is too wide, the pill wraps below it.
        Spacer(Modifier.weight(1f))
        QtyPill(qty)
    }
}

/**
 * Card for one RzTreeGroup: a pallet or no-pallet header, an optional loose-stock line, and boxes
 * that hang off a drawn vertical trunk.
 */
@Composable
fun RzPlaceTree(group: RzTreeGroup, modifier: Modifier = Modifier) {
    val c = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // Not keyed on group, and only the more-button sets it, so once opened the card stays
    // expanded.
    var expanded by remember { mutableStateOf(false) }
    val shown = if (expanded) group.boxes else group.boxes.take(TREE_SHOWN)
    // hidden does not depend on expanded; it only feeds the button's box count and quantity sum.
    val hidden = group.boxes.drop(TREE_SHOWN)
    // animateContentSize comes before the inner padding, so the height change when boxes are
    // revealed animates over MOTION_MS.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.well)
            .border(Rz.hairline, c.line, shape)
            .animateContentSize(animationSpec = tween(MOTION_MS, easing = FastOutSlowInEasing))
            .padding(horizontal = Rz.spaceSm - Rz.spaceXxs, vertical = Rz.spaceXs),
    ) {
        // A group built from the loose total has neither a pallet nor boxes, so it gets no header
        // and shows only the loose line.
        if (group.pallet != null) {
            TreeRow(Icons.Outlined.Layers, { RzCode(group.pallet) }, group.qty)
        } else if (group.boxes.isNotEmpty()) {
            NoPalletRow(group)
        }
        if (group.loose > 0) {
            Text(
                text = stringResource(R.string.rz_tr_loose, group.loose),
                modifier = Modifier.padding(vertical = Rz.spaceXs),
                style = RzText.why,
                color = c.t2,
            )
        }
        if (group.boxes.isNotEmpty()) {
            // The modifier order builds the trunk. The first start padding positions it,
            // drawBehind paints a bar half of grabH wide over the full column height, and the
            // second padding keeps the rows clear of the bar.
            Column(
                modifier = Modifier
                    .padding(start = Rz.treeLineInset)
                    .drawBehind {
                        val half = Rz.grabH.toPx() / 2f
                        drawRect(color = c.line2, topLeft = Offset(0f, 0f), size = Size(half, size.height))
                    }
                    .padding(start = Rz.treeLineGap),
            ) {
                shown.forEach { (code, qty) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A horizontal stub with the same thickness as the trunk, forming the
                        // branch that leads to each box.
                        Box(
                            modifier = Modifier
                                .size(Rz.treeConnector, Rz.grabH / 2f)
                                .background(c.line2),
                        )
                        Spacer(Modifier.size(Rz.spaceXxs))
                        Box(modifier = Modifier.weight(1f)) {
                            TreeRow(Icons.Outlined.Inventory2, { RzCode(code) }, qty)
                        }
                    }
                }
            }
            if (hidden.isNotEmpty() && !expanded) {
                // The label counts the hidden boxes and sums their quantities; e.g. for boxes with
                // 9, 7, 5, 2 and 1, three are shown and the button covers 2 boxes totalling 3.
                val text = stringResource(
                    R.string.rz_tr_more_boxes,
                    pluralStringResource(R.plurals.rz_tr_boxes, hidden.size, hidden.size),
                    hidden.sumOf { it.second },
                )
                MoreButton(text) { expanded = true }
            }
        }
    }
}

/**
 * Header used when the boxes have no pallet: a label, plus a pill holding the box count and the
 * group quantity joined by a middle dot.
 */
@Composable
private fun NoPalletRow(group: RzTreeGroup) {
    val c = rzPalette()
    FlowRow(
        modifier = Modifier.fillMaxWidth().heightIn(min = Rz.treeRow),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Outlined.Layers,
            contentDescription = null,
            modifier = Modifier.size(Rz.iconSm),
            tint = c.t3,
        )
        Text(
            text = stringResource(R.string.rz_tr_no_pallet),
            style = RzText.btnSm.copy(fontSize = NO_PALLET_SP.sp, fontWeight = FontWeight.W600),
            color = c.t2,
        )
        Spacer(Modifier.weight(1f))
        val note = pluralStringResource(R.plurals.rz_tr_boxes, group.boxes.size, group.boxes.size) +
            " · " + stringResource(R.string.rz_tr_qty, group.qty)
        Text(
            text = note,
            modifier = Modifier
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(c.overlay)
                .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
            style = RzText.pill,
            color = c.t2,
        )
    }
}

/**
 * Full-width dashed button that reveals folded items; callers only ever pass an expanding action,
 * and no collapse is offered.
 */
@Composable
private fun MoreButton(text: String, onClick: () -> Unit) {
    val c = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    // clip comes before clickable so that the press ripple keeps the rounded shape.
    Row(
        modifier = Modifier
            .padding(top = Rz.spaceXs)
            .fillMaxWidth()
            .heightIn(min = Rz.btnSmH)
            .clip(shape)
            .dashedBorder(c)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(Rz.iconSm),
            tint = c.t2,
        )
        Text(text = text, style = RzText.btnSm, color = c.t2)
    }
}

/**
 * Draws a dashed rounded outline behind the content, with a corner radius equal to btnSmRadius so
 * that it follows the clip MoreButton applies.
 */
private fun Modifier.dashedBorder(p: RzPalette): Modifier =
    drawBehind {
        drawRoundRect(
            color = p.line2,
            cornerRadius = CornerRadius(Rz.btnSmRadius.toPx()),
            style = Stroke(
                width = Rz.hairline.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(DASH, DASH)),
            ),
        )
    }

/**
 * Lists the tree groups of a unit list, at most MAX_TREES of them until expanded, and draws
 * nothing when there are no groups.
 */
@Composable
fun RzPlaceTrees(units: List<RozyskUnit>) {
    val groups = units.treeGroups()
    if (groups.isEmpty()) return
    // Keyed on units, so a new unit list folds the view back to MAX_TREES.
    var expanded by remember(units) { mutableStateOf(false) }
    val shown = if (expanded) groups else groups.take(MAX_TREES)
    val hidden = groups.drop(MAX_TREES)
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        shown.forEach { RzPlaceTree(it) }
        if (hidden.isNotEmpty() && !expanded) {
            val pallets = hidden.count { it.pallet != null }
            // If any hidden group has a pallet, the label counts the pallets; otherwise all hidden
            // groups lack one and the no-pallet text is used. The quantity shown is the sum of the
            // hidden groups' qty.
            val label = if (pallets > 0) pluralStringResource(R.plurals.rz_tr_pallets, pallets, pallets) else stringResource(R.string.rz_tr_no_pallet)
            val text = stringResource(R.string.rz_tr_more_boxes, label, hidden.sumOf { it.qty })
            MoreButton(text) { expanded = true }
        }
    }
}

/**
 * Scanner icon beside a two-part hint whose second part is bold and drawn in the main text colour.
 */
@Composable
fun RzScanHint() {
    val c = rzPalette()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Outlined.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(Rz.scanHintIcon),
            tint = c.acc,
        )
        val hint = buildAnnotatedString {
            append(stringResource(R.string.rz_tr_scan_hint_a))
            withStyle(SpanStyle(color = c.text, fontWeight = FontWeight.W700)) { append(stringResource(R.string.rz_tr_scan_hint_b)) }
        }
        Text(text = hint, style = RzText.cab, color = c.t3)
    }
}

/**
 * Returns the richest label available, in this order: name with number, name alone, a numbered
 * staff label, then a generic staff label. A blank name counts as absent.
 */
@Composable
fun staffWho(name: String?, id: Long?): String = when {
    // The id is converted with toInt before it goes into the string format.
    !name.isNullOrBlank() && id != null -> stringResource(R.string.rz_tr_who_n, name, id.toInt())
    !name.isNullOrBlank() -> name
    id != null -> stringResource(R.string.rz_tr_staff_n, id.toInt())
    else -> stringResource(R.string.rz_tr_staff)
}

/**
 * Compact form that prefers the number, e.g. id 42 gives №42 even when a name exists; with neither
 * value it returns the empty string.
 */
fun staffShort(name: String?, id: Long?): String = when {
    id != null -> "№$id"
    else -> name.orEmpty()
}

/**
 * Returns null when rzWhen gives null. A result with exactly one space is split into two parts and
 * placed into rz_tr_at; any other shape is returned exactly as rzWhen produced it.
 */
@Composable
fun rzAt(iso: String?): String? {
    val whenText = rzWhen(iso) ?: return null
    val parts = whenText.split(' ')
    return if (parts.size == 2) stringResource(R.string.rz_tr_at, parts[0], parts[1]) else whenText
}

@Composable
fun rzAgo(iso: String?): String? {
    val ms = rzMillis(iso) ?: return null
    // Integer division counts whole elapsed 24-hour periods, e.g. 23 hours gives 0 (today) and 36
    // hours gives 1. Future times are coerced to 0 and also read as today.
    val days = ((System.currentTimeMillis() - ms) / DAY_MS).toInt().coerceAtLeast(0)
    return if (days == 0) stringResource(R.string.rz_tr_ago_today)
    else pluralStringResource(R.plurals.rz_tr_days_ago, days, days)
}

@Composable
fun RzPathChain(from: RozyskPickedFrom?, size: Int) {
    val c = rzPalette()
    // The order is location, pallet, box. Null and blank codes are dropped, so a missing pallet
    // links the location straight to the box, and a null from yields an empty row.
    val links = listOfNotNull(from?.locationCode, from?.palletCode, from?.handlingUnitCode)
        .filter { it.isNotBlank() }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs + Rz.spaceXxs / 2f),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        links.forEachIndexed { i, code ->
            if (i > 0) {
                Text(
                    text = "›",
                    style = RzText.cd.copy(fontSize = size.sp),
                    color = c.t3,
                )
            }
            RzCode(code, size = size)
        }
    }
}

/**
 * Warning card for a pick that is not packed yet: the picker's avatar and name, a time line, an
 * optional source path and an explanatory sentence.
 */
@Composable
fun RzPickedCard(info: RzPicked) {
    val c = rzPalette()
    val shape = RoundedCornerShape(Rz.pcRadius)
    // The radial gradient starts at the top-left corner in warnBg and blends into raised by RADIAL
    // pixels; the border uses warnSolid to match the avatar ring.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                Brush.radialGradient(
                    colors = listOf(c.warnBg, c.raised),
                    center = Offset.Zero,
                    radius = RADIAL,
                ),
            )
            .border(Rz.hairline, c.warnSolid, shape)
            .padding(Rz.pcPad),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(Rz.avatar)
                    .clip(CircleShape)
                    .background(c.warnBg)
                    .border(Rz.hairline, c.warnSolid, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Person,
                    contentDescription = null,
                    modifier = Modifier.size(Rz.iconSm),
                    tint = c.warn,
                )
            }
            Column {
                Text(
                    text = stringResource(R.string.rz_tr_picked_kicker).uppercase(),
                    style = RzText.label,
                    color = c.warn,
                )
                Text(
                    text = staffWho(info.name, info.by),
                    style = RzText.nmCard.copy(fontSize = PICKER_NAME.sp, fontWeight = FontWeight.W700),
                    color = c.text,
                )
                // Either part may be null. They are joined with a middle dot, and the whole line
                // is skipped when both are null.
                val latin = rzAt(info.at)
                val ago = rzAgo(info.at)
                val timeLine = listOfNotNull(latin, ago).joinToString(" · ")
                if (timeLine.isNotEmpty()) {
                    Text(text = timeLine, style = RzText.why, color = c.t2)
                }
            }
        }
        // The source block appears whenever from is non-null; RzPathChain itself drops blank
        // codes.
        if (info.from != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(Rz.btnSmRadius))
                    .background(c.well)
                    .padding(Rz.spaceSm),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
            ) {
                Text(
                    text = stringResource(R.string.rz_tr_picked_from).uppercase(),
                    style = RzText.label,
                    color = c.t3,
                )
                RzPathChain(info.from, size = CHAIN_SIZE)
            }
        }
        val verdict = stringResource(R.string.rz_tr_picked_body_b)
        val body = stringResource(R.string.rz_tr_picked_body)
        Text(
            text = buildAnnotatedString {
                // The verdict is bold and gets a trailing space, so it reads as the lead of the
                // plain body sentence.
                withStyle(SpanStyle(color = c.text, fontWeight = FontWeight.W700)) { append("$verdict ") }
                append(body)
            },
            style = RzText.why,
            color = c.t2,
        )
    }
}

/**
 * Bordered, tappable row with a fixed title and an optional subtitle; the subtitle is left out
 * when sub is empty.
 */
@Composable
fun RzFoldRow(sub: String, onClick: () -> Unit) {
    val c = rzPalette()
    val shape = RoundedCornerShape(Rz.segRadius)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.clientRowMin)
            .clip(shape)
            .border(Rz.hairline, c.line2, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Outlined.Place,
            contentDescription = null,
            modifier = Modifier.size(Rz.iconSm),
            tint = c.t3,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.rz_tr_fold_title),
                style = RzText.btnSm.copy(fontSize = 14.sp),
                color = c.text,
            )
            if (sub.isNotEmpty()) {
                Text(text = sub, style = RzText.cab, color = c.t2)
            }
        }
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(Rz.iconSm),
            tint = c.t3,
        )
    }
}

@Composable
fun PositionCompact(pos: RozyskPosition, onClick: (() -> Unit)? = null) {
    val c = rzPalette()
    RzCard(Modifier.fillMaxWidth(), c, Rz.segRadius) {
        Row(
            modifier = Modifier
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(horizontal = Rz.spaceXs + Rz.spaceXxs / 2f, vertical = Rz.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RzPhoto(pos.imageUrl, Rz.queuePhoto, Rz.btnSmRadius)
            // Falls back to the SKU as the headline when the product name is null or blank.
            val head = pos.productName.orEmpty().ifBlank { pos.skuCode.orEmpty() }
            // The size part, including its leading middle dot, stays empty unless size is
            // non-blank.
            val size = pos.size?.takeIf { it.isNotBlank() }?.let { " · " + stringResource(R.string.rz_chip_size, it) }.orEmpty()
            val sku = pos.skuCode?.takeIf { it.isNotBlank() }.orEmpty()
            val content = buildAnnotatedString {
                append(head)
                append(size)
                // The SKU is appended after a space, in small grey monospace, only when it is
                // non-blank.
                if (sku.isNotEmpty()) {
                    append(" ")
                    withStyle(
                        SpanStyle(fontFamily = RzText.chipMono.fontFamily, color = c.t3, fontSize = 12.sp),
                    ) { append(sku) }
                }
            }
            Text(
                text = content,
                style = RzText.nmFull.copy(fontWeight = FontWeight.W600),
                color = c.text,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
