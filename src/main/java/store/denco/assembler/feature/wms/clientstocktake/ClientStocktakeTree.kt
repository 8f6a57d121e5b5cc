/*
 * Builds the lazy-list items for a client stocktake cell: a tree of boxes and pallets, each
 * followed when open by its SKU lines and child boxes, then a loose-goods node with its own lines.
 * treeItems walks the roots from buildTree depth-first. For each node it decides openness with
 * isOpen, and emitRows turns a node's box rows into line items by joining them to the cell's lines
 * on SKU. HuRow and LooseRow both render through TareRow inside Nest, which supplies the indent
 * and guide rule. Clicks are handed back through StActions, and the cell's toggled set inverts
 * each node's automatic open state.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Emits the box tree, then the loose-goods node and, when shown, its rows. */
fun LazyListScope.treeItems(c: StCellState, newest: Long, a: StActions) {
    val openIds = autoOpen(c)
    val currentId = currentBox(c)?.id
    // If two lines share a skuId, associateBy keeps the last one.
    val linesBySku = c.lines.associateBy { it.skuId }

    fun emit(node: StNode, level: Int) {
        // The node's header item is emitted whether or not it is open; only its rows and kids
        // depend on it.
        val open = isOpen(openIds, c, node.box.id)
        item(key = "n-${node.box.id}") {
            Nest(level) {
                HuRow(node, open, node.box.id == currentId, a)
            }
        }
        if (open) {
            // Rows sit one level below their box, capped at MAX_INDENT: a root's rows are at level
            // 1 and a child's rows at level 2.
            emitRows(linesBySku, newest, a, node.box.id, node.box.rows, minOf(level + 1, MAX_INDENT))
            // Child boxes are clamped to level 1 at any depth. A root is at 0, its kid at 1 and a
            // grandkid also at 1, so grandkid rows land at level 2.
            for (kid in node.kids) emit(kid, minOf(level + 1, 1))
        }
    }

    for (node in buildTree(c.boxes)) emit(node, 0)

    val loose = looseRows(c)
    // Loose rows appear in loose mode, when the user toggled the loose key, or once anything loose
    // has been counted.
    val showLoose = c.looseMode || LOOSE_KEY in c.toggled || loose.any { it.counted > 0 }
    // The loose header is always emitted, even when there are no loose rows.
    item(key = "n-loose") {
        // A value from c.loose takes precedence over the sum of the row expectations.
        val expected = c.loose?.expected ?: loose.sumOf { it.expected }
        LooseRow(expected, loose.sumOf { it.counted }, c.looseMode, a)
    }
    if (showLoose) emitRows(linesBySku, newest, a, LOOSE_KEY, loose, 1)
}

private fun LazyListScope.emitRows(
    linesBySku: Map<String, StLine>, newest: Long, actions: StActions,
    prefix: String, rows: List<StBoxRow>, level: Int
) {
    for (r in rows) {
        // A row whose SKU has no matching line is skipped without any item.
        val line = linesBySku[r.skuId] ?: continue
        // Prefixing with the box id (or LOOSE_KEY) gives the same SKU distinct keys in different
        // boxes.
        item(key = "l-$prefix-${r.skuId}") {
            Nest(level) {
                // The row's own expected and counted replace the line's totals. The highlight
                // needs newest > 0, so a zero newest marks no row.
                LineRow(line.copy(expected = r.expected, counted = r.counted), line.touched == newest && newest > 0, actions)
            }
        }
    }
}

// Deepest indent level for line rows.
private const val MAX_INDENT = 2
private const val DONE_ALPHA = 0.75f  // alpha of a finished tare
private const val LOOSE_KEY = "loose" // toggle key and row-key prefix of the loose-goods node

/**
 * XOR: a toggled id inverts its automatic state. An auto-open node that is toggled shows closed,
 * and a closed one that is toggled shows open.
 */
private fun isOpen(openIds: Set<String>, c: StCellState, id: String): Boolean =
    (id in openIds) != (id in c.toggled)

/** Indent nodes one level apiece; a faint rule marks the nest line. */
@Composable
private fun Nest(level: Int, content: @Composable () -> Unit) {
    val rule = rzPalette().line2
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = Rz.spaceSm * level)
            .drawBehind {
                // Level 0 gets no rule. Deeper levels draw it at -spaceXs, left of the content and
                // inside the start padding, over the full item height.
                if (level > 0) {
                    val x = -Rz.spaceXs.toPx()
                    drawLine(rule, Offset(x, 0f), Offset(x, size.height), (Rz.hairline * 2).toPx())
                }
            }
    ) { content() }
}

@Composable
private fun HuRow(node: StNode, open: Boolean, current: Boolean, actions: StActions) {
    val box = node.box
    val code = shortHu(box.code)
    // A pallet is never marked done. A box needs a nonzero expectation, so 5 of 5 is done but 3
    // found of 0 expected is not.
    val done = !box.pallet && node.expected > 0 && node.counted >= node.expected
    // Branch order matters: done wins, then counted-of-expected, then found-only, then the plain
    // expectation.
    var sub = when {
        done -> stringResource(R.string.cst_t_done, node.counted, node.expected)
        node.counted > 0 && node.expected > 0 ->
            stringResource(R.string.cst_t_counted, node.counted, node.expected)
        node.counted > 0 -> stringResource(R.string.cst_t_found, node.counted)
        else -> stringResource(R.string.cst_box_expect, node.expected)
    }
    // Pallets prefix their child-box count to the total, e.g. a box-count label followed by the
    // counted text.
    if (box.pallet) {
        sub = pluralStringResource(R.plurals.cst_t_boxes, node.boxCount, node.boxCount) + " · " + sub
    }
    val kind = stringResource(if (box.pallet) R.string.cst_pal else R.string.cst_box, code)
    // A tare with no kids and no rows gets a null chevron, so no expand icon is drawn.
    val expandable = node.kids.isNotEmpty() || box.rows.isNotEmpty()
    TareRow(
        left = emph(kind, code),
        sub = box.fromLocation?.let { stringResource(R.string.cst_hu_from, it) },
        right = sub,
        chevron = if (expandable) open else null,
        current = current, pallet = box.pallet, done = done
    ) { actions.toggleNode(box.id) }
}

@Composable
private fun LooseRow(expected: Int, counted: Int, on: Boolean, actions: StActions) {
    // Same label choice as HuRow but without a done state. Loose goods never show the check mark.
    val sub = when {
        counted > 0 && expected > 0 -> stringResource(R.string.cst_t_counted, counted, expected)
        counted > 0 -> stringResource(R.string.cst_t_found, counted)
        else -> stringResource(R.string.cst_box_expect, expected)
    }
    // The loose node is highlighted as current while loose mode is on, and clicking it calls
    // chooseLoose rather than toggling.
    TareRow(
        left = emph(stringResource(R.string.cst_loose)), sub = null, right = sub,
        chevron = null, current = on, pallet = false, done = false, onClick = actions.chooseLoose
    )
}

/**
 * One tare line: optional expand glyph · label (+ optional origin sub-label) ·
 * running total.
 */
@Composable
private fun TareRow(
    left: AnnotatedString, sub: String?, right: String, chevron: Boolean?,
    current: Boolean, pallet: Boolean, done: Boolean, onClick: () -> Unit
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.segRadius)
    // Clip comes before background and clickable, so the fill and ripple follow the rounded shape.
    // Padding comes after clickable, so the whole row is tappable.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMin)
            .alpha(if (done) DONE_ALPHA else 1f)
            .clip(shape)
            .background(
                when {
                    // Current takes priority over pallet for both the fill and the border colour.
                    current -> p.accBg
                    pallet -> p.raised
                    else -> p.overlay
                }
            )
            .border(
                Rz.hairline,
                when {
                    current -> p.acc
                    pallet -> p.line2
                    else -> p.line
                },
                shape
            )
            .clickable(onClick = onClick, role = Role.Button)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (chevron != null) {
            Icon(
                if (chevron) Icons.Outlined.ExpandMore else Icons.Outlined.ChevronRight,
                null, Modifier.size(Rz.iconSm), tint = p.t2
            )
        }
        // The label column takes all free width. The total on the right is weighted without fill,
        // so it can shrink but never claims extra space.
        Column(Modifier.weight(1f)) {
            Text(left, style = RzText.tab, color = p.text)
            if (sub != null) Text(sub, style = RzText.cab, color = p.t2)
        }
        if (done) Icon(Icons.Filled.Check, null, Modifier.size(Rz.iconSm), tint = p.ok)
        Text(
            right, style = RzText.cab, color = if (done) p.ok else p.t2,
            textAlign = TextAlign.End, modifier = Modifier.weight(1f, fill = false)
        )
    }
}
