/*
 * Renders the inspector's pass screen: a top bar with the title, an offline chip and an overflow
 * menu; a bottom dock with a scan input, a keyboard toggle and two action slots; a body with the
 * plate and the level's list; and an overflow sheet drawn over everything. While the first lookup
 * is in flight, the level is guessed from the shape of the scanned code, so the same frame appears
 * before any data arrives. InspectorPassContent holds the UI-only state (the demoted fold, the
 * sheet flag and the manual-input flag) and hands it to the dock and body builders. Actions picked
 * in a dock slot or the sheet go through PassCallbacks.onAction, codes scanned, typed or tapped on
 * a goods row go through onCode, and branch rows go through onStep. plateSpec and levelItems turn
 * the loaded PassNode and the place lookup into the plate's values and the lazy list's sections.
 */
package store.denco.assembler.feature.inspector

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import java.text.SimpleDateFormat
import java.util.Locale
import store.denco.assembler.ui.component.AppOverflowMenu
import store.denco.assembler.ui.component.DencoTopBar
import store.denco.assembler.ui.component.placecard.cardDense
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import store.denco.assembler.R
import store.denco.assembler.feature.wms.receive.fmtQty
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.placecard.Slot
import store.denco.assembler.ui.component.placecard.SlotKind
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.ui.component.placecard.CardBlockHeader
import store.denco.assembler.ui.component.placecard.dotted
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.ui.component.placecard.CardGroup
import store.denco.assembler.ui.component.placecard.CardHair
import store.denco.assembler.ui.component.placecard.CardNote
import androidx.compose.material.icons.automirrored.outlined.CallSplit
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.MoveUp
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import androidx.compose.foundation.layout.heightIn
import store.denco.assembler.ui.theme.InspectorPass
import androidx.compose.material.icons.outlined.CloudOff
import java.util.Date

/**
 * Test tag on the box that wraps the bottom dock, so UI tests can find the dock when it is shown.
 */
const val INSPECTOR_DOCK_TAG = "inspector_pass_dock"

/** True once the screen should render the pass substrate. */
fun InspectorUiState.passMode(): Boolean =
    passLevel != null || (loading && lookup == null && skeletonLevel(this) != null)

/** Skeleton before data. The code shape already tells the level
 * (DENCO: → place cell, P#### → pallet, B#### → box) so the same frame
 * renders while the first lookup is in flight. */
private fun skeletonLevel(state: InspectorUiState): PassLevel? =
    when {
        // A code with the place-cell prefix maps to Cell before the digit checks run, so it never
        // reaches the pallet or box branches.
        state.code.startsWith("DENCO:") -> PassLevel.Cell
        // Example: "P0123" keeps 'P', and drop(1) gives "0123", which is all digits, so the result
        // is Pallet. A lone "P" also matches, because all() on an empty remainder is true. An
        // empty code has no first character and falls through to null.
        state.code.firstOrNull() == 'P' && state.code.drop(1).all { it.isDigit() } -> PassLevel.Pallet
        // Same rule with 'B': "B77" gives Box, while "B7A" has a non-digit and gives null.
        state.code.firstOrNull() == 'B' && state.code.drop(1).all { it.isDigit() } -> PassLevel.Box
        else -> null
    }

/**
 * Builds the whole pass frame. The loaded node wins; before it arrives, the level and code come
 * from the raw scanned code. The sheet and the dock both depend on the node's actions, so neither
 * appears until a node is loaded.
 */
@Composable
fun InspectorPassContent(
    state: InspectorUiState,
    cb: PassCallbacks,
) {
    val node = state.passLevel
    // Fallback chain. With no node and code "B0042", the level is Box. With no node and code
    // "ABC", skeletonLevel returns null and the frame uses Cell.
    val level = node?.level ?: skeletonLevel(state) ?: PassLevel.Cell
    // Before the node loads, the title shows the code exactly as scanned.
    val code = node?.code ?: state.code
    // Passed on to the title, the dock and the plate, so they all pick the same dense or regular
    // sizes.
    val dense = cardDense()
    // Demoted actions fold, shared by the dock and the body.
    var demotedOpen by remember { mutableStateOf(false) }
    // Overflow sheet; it closes again whenever the lookup or the place path changes.
    var sheetOpen by remember(state.lookup, state.placePath) { mutableStateOf(false) }
    // A hardware BACK dismisses the sheet first instead of leaving the screen.
    BackHandler(enabled = sheetOpen) { sheetOpen = false }
    // Null until a node is loaded. The menu's onMore, the dock and the sheet all check this value
    // before they use the action lists.
    val actions = node?.actions()
    // The dock's manual input, opened by its keyboard toggle or a re-scan from a banner.
    val scanOpen = remember { mutableStateOf(false) }

    // The outer Box lets the overflow sheet, drawn after the Scaffold, sit above the top and
    // bottom bars as well as the body.
    Box(Modifier.fillMaxSize()) {
        // The title shrinks to its short "…" form when the layout is dense or when the offline
        // chip takes room next to it.
        Scaffold(
            topBar = {
                val title = passTitle(level, code, dense || state.staleAt != null)
                DencoTopBar(
                    title = title,
                    onBack = cb.onBack,
                    titleContent = {
                        Text(
                            text = title,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W700),
                        )
                    },
                    actions = {
                        // The offline fact stays visible at the pass level too.
                        state.staleAt?.let { OfflineChip(it) }
                        // The menu always shows; it only opens the sheet when there are overflow actions.
                        AppOverflowMenu(
                            onMore = actions?.more?.takeIf { it.isNotEmpty() }?.let { { sheetOpen = true } },
                        )
                    },
                )
            },
            bottomBar = {
                if (node != null && actions != null && !demotedOpen) {
                    // The dock appears only with a loaded node and actions, and while the demoted
                    // fold is closed.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .testTag(INSPECTOR_DOCK_TAG),
                    ) {
                        // The resolved level is passed on so the slot labels and the fallback dock
                        // follow the same level as the title.
                        passDockContent(dense, state, cb, scanOpen, actions, level)
                    }
                }
            },
        ) { inner ->
            // Breadcrumb, plate and the level list; until a node is loaded the list shows the
            // level's skeleton.
            PassPlateContent(state, cb, level, code, dense, node, scanOpen, inner)
        }
        // The sheet needs actions.more, so it is drawn only when the node and its actions exist. A
        // pick closes the sheet before it dispatches the action, so the action runs with the sheet
        // already gone.
        if (sheetOpen && node != null && actions != null) {
            PassMoreSheet(
                node,
                actions.more,
                onPick = {
                    sheetOpen = false
                    cb.onAction(it)
                },
                onClose = { sheetOpen = false },
            )
        }
    }
}

/**
 * Same string as the literal tag on the sheet's root box.
 */
const val INSPECTOR_MORE_TAG = "inspector_pass_more"

/**
 * Same string as the literal tag on each sheet action row.
 */
const val INSPECTOR_MORE_ITEM_TAG = "inspector_pass_more_item"

private const val SCRIM = 0.36f

private const val SKELETON_ROWS = 2

private const val SLOT_MAIN = 1.1f

private const val SLOT_MAIN_DENSE = 1.0f

private const val SLOT_WIDE = 1.45f

private const val SLOT_WIDE_DENSE = 1.6f

private const val HALF_SP = 15f

private const val HALF_DENSE_SP = 17f

/**
 * A shared 24-hour hours:minutes formatter with Locale.ROOT, so the digits do not depend on the
 * device language. It formats in the default time zone.
 */
private val TIME = SimpleDateFormat("HH:mm", Locale.ROOT)

// Нижний док экрана прохода: поле сканирования, кнопка ручного ввода и два слота действий.
@Composable
internal fun passDockContent(
    dense: Boolean,
    uiState: InspectorUiState,
    callbacks: PassCallbacks,
    scanOpen: MutableState<Boolean>,
    actions: PassActions?,
    level: PassLevel,
) {
    // The surface background sits under the slots, and navigationBarsPadding keeps the slots above
    // the system navigation bar.
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .navigationBarsPadding(),
    ) {
        // A hairline separates the dock from the scrolling body above it.
        HorizontalDivider(
            thickness = PlaceCard.hairline,
            color = WarehouseTokens.stockBorder,
        )
        Column(modifier = Modifier.padding(horizontal = PlaceCard.dockPad)) {
            // The input is disabled while a write is busy. Its expanded state is forced open by
            // scanOpen or left to the component. The manual-submit lambda is remembered per
            // callbacks instance, so recomposition does not hand the input a new lambda.
            CollapsibleScanInput(
                label = stringResource(R.string.inspector_scan_hint),
                enabled = !uiState.busyWrite,
                subscribeToBus = callbacks.subscribeToBus,
                onScan = callbacks.onCode,
                submitLabel = stringResource(R.string.pick_search_in_list),
                expanded = scanExpanded(scanOpen),
                onManual = remember(callbacks) { { code: String -> onScanCode(callbacks, scanOpen, code) } },
            )
        }

        // Slot row height and gaps switch between the dense and regular tokens, in step with the
        // label font size below.
        Row(
            modifier = Modifier
                .testTag("inspector_pass_dock_slots")
                .fillMaxWidth()
                .height(if (dense) PlaceCard.dockDense else PlaceCard.dock)
                .padding(horizontal = PlaceCard.dockPad),
            horizontalArrangement = Arrangement.spacedBy(if (dense) PlaceCard.dockGapDense else PlaceCard.slotGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // «⌨» — явный ручной ввод.
            val toggleScan = remember { { toggleScanInput(scanOpen) } }
            // A circular keyboard button that flips scanOpen. Its icon's content description
            // carries the accessible name for the button.
            Box(
                modifier = Modifier
                    .size(PlaceCard.dockSlot)
                    .clip(CircleShape)
                    .background(WarehouseTokens.stockSpotlight)
                    .clickable(role = Role.Button, onClick = toggleScan),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Keyboard,
                    contentDescription = stringResource(R.string.more_manual),
                    modifier = Modifier.size(PlaceCard.icon28),
                    tint = WarehouseTokens.stockInk,
                )
            }

            // Два слота дока: вторичное и основное действие; без actions — набор по умолчанию для уровня.
            val enabled = actions != null && !uiState.busyWrite
            // The pair is destructured as (secondary, main) from either the node's actions or
            // defaultDock(level).
            val (secondary, main) = actions?.let { it.second to it.main } ?: defaultDock(level)
            // Labels are 17 units when dense and 15 otherwise, fixed through fixedSp.
            val docLabelSize = fixedSp(if (dense) 17f else 15f)
            // The secondary slot always has weight 1, so the main slot's weight alone sets the
            // split.
            Slot(
                label = moveLabel(secondary, level, dense),
                kind = if (enabled) SlotKind.Outlined else SlotKind.Off,
                weight = 1f,
                enabled = enabled,
                fontSize = docLabelSize,
                onClick = remember(callbacks, secondary) { { runSecondary(callbacks, secondary) } },
            )
            // ПЕРЕСЧЁТ чуть шире.
            Slot(
                label = moveLabel(main, level, dense),
                kind = if (enabled) SlotKind.Main else SlotKind.Off,
                weight = if (main == PassAction.Recount) {
                    // Recount gets the wider share. When dense, 1.6 against 1 gives the main slot
                    // about 62% of the row after gaps; otherwise 1.45 against 1 gives about 59%.
                    if (dense) 1.6f else 1.45f
                } else {
                    // Other main actions are nearly even: 1 against 1 when dense, or 1.1 against 1
                    // (about 52%) otherwise.
                    if (dense) 1f else 1.1f
                },
                enabled = enabled,
                fontSize = docLabelSize,
                onClick = remember(callbacks, main) { { runMain(callbacks, main) } },
            )
        }
    }
}

/** The dock's manual input is forced open while [open] is set, and left to itself otherwise. */
private fun scanExpanded(open: MutableState<Boolean>): Boolean? = if (open.value) true else null

/** A code typed in the dock: the input closes and the code goes to the lookup. */
private fun onScanCode(callbacks: PassCallbacks, open: MutableState<Boolean>, code: String) {
    // Clearing the flag first makes scanExpanded return null, so the input goes back to its own
    // collapse behaviour while the lookup starts.
    open.value = false
    callbacks.onCode(code)
}

/** The keyboard toggle opens or closes the dock's manual input. */
private fun toggleScanInput(open: MutableState<Boolean>) {
    // A plain flip. A second tap on the keyboard button releases the forced-open state.
    open.value = !open.value
}

/** The dock's secondary slot runs its action. */
private fun runSecondary(callbacks: PassCallbacks, action: PassAction) = callbacks.onAction(action)

/** The dock's main slot runs its action. */
private fun runMain(callbacks: PassCallbacks, action: PassAction) = callbacks.onAction(action)

/** Plate title for a code; pallets and boxes show only its last four characters. */
@Composable
private fun passTitle(level: PassLevel, code: String, compact: Boolean): String {
    // Cells and the loose level use the dotted form of the full code. Pallets and boxes use only
    // the tail: "P000123" becomes "0123". A code shorter than four characters is shown whole.
    val n = if (level == PassLevel.Cell || level == PassLevel.Loose) dotted(code) else code.takeLast(4)
    return when {
        // The loose level has one fixed short title, whatever the compact flag or the code.
        level == PassLevel.Loose -> stringResource(R.string.pcard_hdr_loose_short)
        // The compact form is just the tail after an ellipsis, such as "…0123", with no kind word.
        compact -> "…$n"
        level == PassLevel.Pallet -> stringResource(R.string.pcard_title_pallet, n)
        level == PassLevel.Box -> stringResource(R.string.pcard_title_box, n)
        else -> stringResource(R.string.pcard_title_cell, n)
    }
}

/**
 * Fills the plate: kind word, count line, code, stock steppers and owner line. Before a node
 * loads, only level, kind and code are set.
 */
@Composable
internal fun plateSpec(state: InspectorUiState, level: PassLevel, code: String, compact: Boolean): PassPlateSpec {
    val pass = state.passLevel
    val kind = when (level) {
        PassLevel.Pallet -> stringResource(R.string.pcard_kind_pallet)
        PassLevel.Box -> stringResource(R.string.pcard_kind_box)
        PassLevel.Cell -> stringResource(R.string.pcard_kind_cell)
        // Only the loose kind has a short variant, used when compact.
        PassLevel.Loose -> stringResource(if (compact) R.string.inspector_pass_kind_loose_short else R.string.inspector_pass_kind_loose)
    }
    // The skeleton plate leaves the count, steppers and owner line null.
    if (pass == null) {
        return PassPlateSpec(level, kind, null, code, null, null)
    }
    val items = pass.items
    val countLine = when (level) {
        PassLevel.Pallet -> {
            // Box count on a pallet. Empty boxes are added only at the root of the walk (placePath
            // empty). Example: 3 branches and 2 empty boxes give 5 at the root, but only 3 after
            // stepping deeper. A total of 0 gives no line.
            val n = pass.branches().size
            val empties = if (state.placePath.isEmpty()) (state.lookup?.place?.emptyBoxes ?: 0) else 0
            (n + empties).takeIf { it > 0 }?.let { count ->
                boldCount(pluralStringResource(R.plurals.cm_boxes, count, count), count)
            }
        }
        // A box names its parent pallet by the last four characters. With no parent code there is
        // no line.
        PassLevel.Box -> pass.parentCode?.let {
            AnnotatedString(
                if (compact) "…${it.takeLast(4)}"
                else stringResource(R.string.pcard_on_pallet, it.takeLast(4)),
            )
        }
        // A cell shows the lookup's total line count, and only at the root. A missing place or a
        // total of 0 gives no line.
        PassLevel.Cell -> (state.lookup?.place?.totalLines ?: 0)
            .takeIf { state.placePath.isEmpty() && it > 0 }
            ?.let { count ->
                boldCount(pluralStringResource(R.plurals.pcard_lines, count, count), count)
            }
        PassLevel.Loose -> null
    }
    // The owner list drives the owner line. An empty list leaves it null.
    val owners = items.owners
    // The suffix is built only in the non-compact form. For a cell it counts branches other than
    // the loose one; for the loose level it counts positions. Other levels get none.
    val compactSuffix = if (compact) null else when (level) {
        PassLevel.Cell -> pass.branches().count { it.level != PassLevel.Loose }
            .takeIf { it > 0 }
            ?.let { pluralStringResource(R.plurals.inspector_pass_places, it, it) }
        PassLevel.Loose -> pluralStringResource(
            R.plurals.pcard_positions,
            items.positions,
            items.positions,
        )
        else -> null
    }
    // One owner shows the client label, formatted with an empty argument, followed by the bold
    // name. Several owners show a bold client count and, when present, " · " plus the suffix, so
    // the suffix never appears with a single owner.
    val ownerLine = when {
        owners.isEmpty() -> null
        owners.size == 1 -> AnnotatedString.Builder().apply {
            append(stringResource(R.string.wms_stock_client_label, ""))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = WarehouseTokens.stockInk)) {
                append(owners.single())
            }
        }.toAnnotatedString()
        else -> AnnotatedString.Builder().apply {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = WarehouseTokens.stockInk)) {
                append(pluralStringResource(R.plurals.cm_clients, owners.size, owners.size))
            }
            if (compactSuffix != null) append(" · $compactSuffix")
        }.toAnnotatedString()
    }
    // The three stepper values are on hand, reserved and their difference. Example: 40 on hand and
    // 12 reserved give 28.
    val steppers = Triple(
        items.onHand,
        items.reserved,
        items.onHand - items.reserved,
    )
    return PassPlateSpec(level, kind, countLine, code, steppers, ownerLine)
}

/** Placeholder rows shown while the level's items load. */
internal fun LazyListScope.skeleton(level: PassLevel) {
    // The header text follows the level: boxes for a pallet, the cell header for any other level.
    // Meta is empty and the flag is false.
    item(key = "skel-h") {
        CardBlockHeader(
            stringResource(
                if (level == PassLevel.Pallet) R.string.inspector_pass_hdr_boxes_short
                else R.string.inspector_pass_hdr_cell_short,
            ),
            "",
            false,
        )
    }
    // A single small spinner stands in for the rows, under a key distinct from the header's.
    item(key = "skel") {
        // Hidden from accessibility so the spinner isn't focusable or announced.
        CircularProgressIndicator(
            modifier = Modifier.padding(12.dp).size(18.dp).clearAndSetSemantics {},
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 1.5.dp,
        )
    }
}

/**
 * Emits the list sections for a loaded node. First comes the level-specific branch section, then
 * the goods held directly, then a note when the lookup returned only part of the lines.
 */
internal fun LazyListScope.levelItems(
    state: InspectorUiState,
    node: PassNode,
    compact: Boolean,
    callbacks: PassCallbacks,
) {
    // branches() feeds the level section and goods() feeds the goods section. Both come from the
    // node itself.
    val branches = node.branches()
    val goods = node.goods()
    // The place from the lookup. The goods section needs it for reserves and the shown note, and
    // is skipped without it.
    val place = state.lookup?.place
    // An empty node shows only the empty band.
    if (node.items.isEmpty()) {
        // Returning here means no headers, branch rows or goods are emitted for an empty node.
        item(key = "empty") { CardNote(stringResource(R.string.pcard_band_empty)) }
        return
    }
    when (node.level) {
        // A pallet lists its boxes, then the goods standing on it directly. Empty boxes are
        // counted only at the root of the walk.
        PassLevel.Pallet -> {
            // Like plateSpec, empty boxes count only when placePath is empty, so a nested pallet
            // never repeats the root's number.
            val loose = if (state.placePath.isEmpty()) place?.emptyBoxes ?: 0 else 0
            // With no branches and no empty boxes, the pallet emits no boxes section at all.
            if (branches.isNotEmpty() || loose > 0) {
                // The keys "h" and "g" are reused across levels, but only one when branch runs per
                // call, so keys stay unique within the list.
                item(key = "h") { levelItemsBoxesHeader(branches, loose, compact) }
                item(key = "g") { levelItemsBoxesGroup(branches, loose, callbacks) }
            }
        }
        // A cell lists what occupies it: pallets, boxes and its loose goods.
        PassLevel.Cell -> {
            // A cell always emits its header and group once it has items, even if branches is
            // empty.
            item(key = "h") { levelItemsCellHeader(branches, compact, node) }
            item(key = "g") { levelItemsCellGroup(branches, callbacks) }
        }
        // Loose goods are summed per owner.
        PassLevel.Loose -> {
            // Lines are summed per owner once and shared by the header and the group.
            val owners = node.ownerLines()
            item(key = "h") { levelItemsOwnersHeader(compact, owners, node) }
            item(key = "g") { levelItemsOwnersGroup(owners) }
        }
        // A box has no branch section. Its goods are emitted by the block below.
        PassLevel.Box -> Unit
    }
    // The goods held directly: a pallet's own lines, or everything in a box.
    if (goods.isNotEmpty() && place != null) {
        // "gh", "gg" and "shown" are distinct from the level keys, so the goods section can follow
        // any level section.
        item(key = "gh") { levelItemsPalletHeader(node, compact, goods) }
        // Example: the lookup returned 50 items while totalLines is 120, so the note below reports
        // 50 of 120.
        item(key = "gg") { levelItemsDtoGroup(goods, place, callbacks, node) }
        // Only part of the place's lines came back: say how many are shown.
        if (place.items.size < place.totalLines) item(key = "shown") { shownNote(place, this) }
    }
}

// Builders for the inspector pass list's level sections (boxes, cells, owners,
// pallet and the dto group), which are emitted as items in the lazy list.
@Composable
private fun LazyItemScope.levelItemsBoxesHeader(
    boxes: List<PassBranch>,
    loose: Int,
    flat: Boolean
) {
    // The long header counts boxes with goods plus empty boxes, while the meta counts only boxes
    // with goods. Example: 3 plus 2 gives 5 in the header and 3 in the meta.
    val total = boxes.size + loose
    val hdr = if (flat) {
        stringResource(R.string.inspector_pass_hdr_boxes_short)
    } else {
        stringResource(R.string.inspector_pass_hdr_boxes, total)
    }
    val stockMeta = stringResource(R.string.inspector_pass_with_goods, boxes.size)
    CardBlockHeader(hdr, stockMeta, false)
}
@Composable
private fun LazyItemScope.levelItemsBoxesGroup(
    boxes: List<PassBranch>,
    loose: Int,
    callbacks: PassCallbacks,
) {
    // Wraps the rows in the card group's shared frame.
    CardGroup {
        boxesGroupContent(boxes, loose, callbacks)
    }
}
@Composable
private fun ColumnScope.boxesGroupContent(
    boxes: List<PassBranch>,
    loose: Int,
    callbacks: PassCallbacks,
) {
    // A hairline goes between rows, never before the first. Each step lambda is remembered per
    // callbacks and branch, and sends that branch's id to onStep.
    boxes.forEachIndexed { i, b ->
        if (i > 0) CardHair()
        val onStep = remember(callbacks, b) { { callbacks.onStep(b.id) } }
        PassBranchRow(b, onStep)
    }
    // Empty boxes have no rows. A single note after a hairline reports how many there are.
    if (loose > 0) {
        CardHair()
        CardNote(
            stringResource(R.string.inspector_pass_empty_boxes, loose),
        )
    }
}
@Composable
private fun LazyItemScope.levelItemsCellHeader(
    boxes: List<PassBranch>,
    flat: Boolean,
    selected: PassNode,
) {
    // The loose branch is not counted as a place. With no other branches, or when flat, the short
    // header is used.
    val placeCount = boxes.count { it.level != PassLevel.Loose }
    val hdr = if (flat || placeCount == 0) {
        stringResource(R.string.inspector_pass_hdr_cell_short)
    } else {
        stringResource(
            R.string.inspector_pass_hdr_cell,
            pluralStringResource(R.plurals.inspector_pass_places, placeCount, placeCount),
        )
    }
    // The meta shows the node's total on-hand units with digit grouping.
    val onHand = selected.items.onHand
    val cellMeta = stringResource(R.string.entry_row_meta_pcs, onHand.grouped())
    CardBlockHeader(hdr, cellMeta, false)
}
@Composable
private fun LazyItemScope.levelItemsCellGroup(
    boxes: List<PassBranch>,
    callbacks: PassCallbacks,
) {
    CardGroup {
        cellGroupContent(boxes, callbacks)
    }
}
@Composable
private fun ColumnScope.cellGroupContent(
    boxes: List<PassBranch>,
    callbacks: PassCallbacks,
) {
    // Same row pattern as the pallet's boxes, without the empty-box note.
    boxes.forEachIndexed { i, b ->
        if (i > 0) CardHair()
        val onStep = remember(callbacks, b) { { callbacks.onStep(b.id) } }
        PassBranchRow(b, onStep)
    }
}
@Composable
private fun LazyItemScope.levelItemsOwnersHeader(
    flat: Boolean,
    owners: List<OwnerLine>,
    selected: PassNode,
) {
    // The long header carries the client count, for example "3" clients. The short one has no
    // count.
    val hdr = if (flat) {
        stringResource(R.string.inspector_pass_hdr_owners_short)
    } else {
        stringResource(
            R.string.inspector_pass_hdr_owners,
            pluralStringResource(R.plurals.cm_clients, owners.size, owners.size),
        )
    }
    // The meta counts positions across the node's items, not across owners.
    val posCount = selected.items.positions
    val ownerMeta = pluralStringResource(R.plurals.pcard_positions, posCount, posCount)
    CardBlockHeader(hdr, ownerMeta, false)
}
@Composable
private fun LazyItemScope.levelItemsOwnersGroup(owners: List<OwnerLine>) {
    CardGroup {
        ownersGroupContent(owners)
    }
}
@Composable
private fun ColumnScope.ownersGroupContent(owners: List<OwnerLine>) {
    // A hairline goes between owner rows. PassOwnerRow draws each summed line.
    owners.forEachIndexed { i, ro ->
        if (i > 0) CardHair()
        PassOwnerRow(ro)
    }
}
@Composable
private fun LazyItemScope.levelItemsPalletHeader(
    selected: PassNode,
    flat: Boolean,
    boxes: List<PlaceContentItemDto>,
) {
    // A pallet's own goods get the "on pallet" header in either form. For other levels the short
    // in-box header is used when flat, and otherwise the header with a positions count.
    val palletHdr = when {
        selected.level == PassLevel.Pallet ->
            stringResource(R.string.inspector_pass_hdr_on_pallet)
        flat -> stringResource(R.string.pcard_hdr_in_box_short)
        else -> {
            val n = boxes.positions
            stringResource(
                R.string.pcard_hdr_in_box,
                pluralStringResource(R.plurals.pcard_positions, n, n),
            )
        }
    }
    // The meta sums on-hand units over the goods passed in, not over the whole node.
    val palletMeta = stringResource(R.string.entry_row_meta_pcs, boxes.onHand.grouped())
    CardBlockHeader(palletHdr, palletMeta, false)
}
@Composable
private fun LazyItemScope.levelItemsDtoGroup(
    boxes: List<PlaceContentItemDto>,
    dto: PlaceContentsDto,
    callbacks: PassCallbacks,
    selected: PassNode,
) {
    // Same frame as the other groups. Rows come from passCards.
    CardGroup {
        dtoGroupContent(boxes, dto, callbacks, selected)
    }
}

// The goods rows of a group: one card row per line.
@Composable
private fun ColumnScope.dtoGroupContent(
    boxes: List<PlaceContentItemDto>,
    dto: PlaceContentsDto,
    callbacks: PassCallbacks,
    selected: PassNode,
) = passCards(boxes, dto, callbacks, selected, this)

/** Whole units with the digit grouping of the quantity fields. */
private fun Int.grouped(): String = fmtQty(this)

/**
 * One goods row per line, with hairlines between rows. Tapping a row sends its barcode, or its SKU
 * code when the barcode is null, to onCode, which starts a new lookup on that item.
 */
@Composable
private fun passCards(
    list: List<PlaceContentItemDto>,
    dto: PlaceContentsDto,
    callbacks: PassCallbacks,
    node: PassNode,
    cardGroup: ColumnScope,
) {
    // with(cardGroup) puts the caller's ColumnScope in scope for the row composables.
    with(cardGroup) {
        list.forEachIndexed { i, it ->
            if (i > 0) CardHair()
            PassGoodsRow(
                item = it,
                // Бронь — только у коробки.
                reserve = boxReserve(dto, it).takeIf { node.level == PassLevel.Box },
                onClick = { callbacks.onCode(it.barcode ?: it.skuCode) },
            )
        }
    }
}

/**
 * Reports how many of the place's lines came back, out of totalLines.
 */
@Composable
private fun shownNote(dto: PlaceContentsDto, scope: LazyItemScope) {
    with(scope) {
        CardNote(stringResource(R.string.inspector_shown_of, dto.items.size, dto.totalLines))
    }
}

/**
 * Recount has a shorter label in dense mode. Every other action has a single label. The when lists
 * every PassAction, so a new action needs a case here.
 */
@Composable
private fun actionLabel(action: PassAction, dense: Boolean): String = stringResource(
    when (action) {
        PassAction.Move -> R.string.inspector_action_move
        PassAction.AddBoxes -> R.string.cm_action_add_boxes
        PassAction.GiveBoxes -> R.string.cm_action_give_boxes
        PassAction.Spread -> R.string.cm_action_spread
        PassAction.Unpack -> R.string.cm_action_unpack
        PassAction.History -> R.string.cm_more_history
        PassAction.Recount ->
            if (dense) R.string.inspector_action_recount
            else R.string.inspector_action_recount_place
        PassAction.Remove -> R.string.stock_remove_title
    },
)

/**
 * Подпись действия с учётом уровня: «переместить» у паллеты и у коробки
 * подписано по-разному, остальные действия берут подпись из [actionLabel].
 */
@Composable
private fun moveLabel(action: PassAction, level: PassLevel, dense: Boolean): String = when {
    // Only Move depends on the level: pallets get the pallet wording, and any other level gets the
    // box wording.
    action != PassAction.Move -> actionLabel(action, dense)
    level == PassLevel.Pallet -> stringResource(R.string.cm_action_move_pallet)
    else -> stringResource(R.string.cm_action_move_box)
}

/**
 * GiveBoxes and Spread share the split icon. Move and AddBoxes fall to the else branch and show
 * MoveUp.
 */
private fun actionIcon(a: PassAction): ImageVector = when (a) {
    PassAction.GiveBoxes, PassAction.Spread -> Icons.AutoMirrored.Outlined.CallSplit
    PassAction.Unpack -> Icons.Outlined.Unarchive
    PassAction.History -> Icons.Outlined.History
    PassAction.Recount -> Icons.Outlined.TaskAlt
    PassAction.Remove -> Icons.Outlined.Inventory2
    else -> Icons.Outlined.MoveUp
}

/**
 * One hint per action, shown under the label in the sheet. Like actionLabel, the when lists every
 * action.
 */
@Composable
private fun actionHint(a: PassAction): String = stringResource(
    when (a) {
        PassAction.Move -> R.string.inspector_more_move_hint
        PassAction.AddBoxes -> R.string.inspector_more_add_hint
        PassAction.GiveBoxes -> R.string.inspector_more_give_hint
        PassAction.Spread -> R.string.inspector_more_spread_hint
        PassAction.Unpack -> R.string.inspector_more_unpack_hint
        PassAction.History -> R.string.cm_more_history_hint
        PassAction.Recount -> R.string.inspector_more_recount_hint
        PassAction.Remove -> R.string.inspector_more_remove_hint
    },
)

// Full-screen scrim with a bottom card holding the title and the grouped pass actions.
@Composable
private fun PassMoreSheet(
    node: PassNode,
    items: List<PassAction>,
    onPick: (PassAction) -> Unit,
    onClose: () -> Unit,
) {
    // The root fills the screen above the Scaffold, so the scrim covers the bars too.
    Box(
        Modifier
            .fillMaxSize()
            .testTag("inspector_pass_more"),
        contentAlignment = Alignment.TopStart,
    ) {
        // scrim — tap closes
        val scrimSrc = remember { MutableInteractionSource() }
        // The scrim is the theme scrim at 0.36 alpha. A tap anywhere outside the card closes the
        // sheet, with no ripple.
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.36f))
                .clickable(interactionSource = scrimSrc, indication = null, onClick = onClose),
        )
        // The card's own interaction source, so the empty click handler shows no ripple either.
        val cardSrc = remember { MutableInteractionSource() }
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    WarehouseTokens.stockGround,
                    RoundedCornerShape(
                        topStart = PrimitiveTokens.radiusPrimitiveXl,
                        topEnd = PrimitiveTokens.radiusPrimitiveXl,
                    ),
                )
                // swallows taps on the card so they don't reach the scrim
                .clickable(interactionSource = cardSrc, indication = null) {}
                .padding(top = Dimens.spaceXs, bottom = Dimens.spaceSm),
        ) {
            // A small rounded bar centred at the top of the card.
            Box(
                Modifier.align(Alignment.CenterHorizontally)
                    .size(width = PrimitiveTokens.spacing8, height = PrimitiveTokens.spacing1)
                    .background(WarehouseTokens.stockBorder, RoundedCornerShape(Dimens.radiusFull)),
            )
            // The level word is lowercased before it goes into the title. Pallets get the pallet
            // word, and any other level gets the box word.
            val word = stringResource(
                if (node.level == PassLevel.Pallet) {
                    R.string.rcvb_own_pallet_word
                } else {
                    R.string.rcvb_own_box_word
                },
            )
                .lowercase()
            // The title joins the word with the node code's last four characters, as in "…0123".
            Text(
                stringResource(R.string.inspector_more_title, "$word …${node.code.takeLast(4)}"),
                Modifier.padding(horizontal = PlaceCard.headerEnd, vertical = Dimens.spaceXs),
                color = WarehouseTokens.stockInkSecondary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The action list scrolls inside the card, so a long list does not push the card past
            // the screen.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                CardGroup { passMoreItems(items, node, onPick) }
            }
        }
    }
}

// Lays out the item rows of the pass-more sheet inside its card group.
// Helpers declared elsewhere in this file:
//   private fun moveLabel(action: PassAction, level: PassLevel, z: Boolean): String
//   private fun actionIcon(action: PassAction): ImageVector
//   private fun actionHint(action: PassAction): String
@Composable
private fun ColumnScope.passMoreItems(
    items: List<PassAction>,
    node: PassNode,
    onAction: (PassAction) -> Unit,
) {
    // One touch row per action: icon avatar, bold label over a hint, and a
    // hairline between rows but not under the last.
    items.forEachIndexed { index, item ->
        if (index > 0) CardHair()
        // Every row has a minimum height from the sheet token. The whole row is the button and
        // passes its action to onAction.
        Row(
            modifier = Modifier
                .testTag("inspector_pass_more_item")
                .fillMaxWidth()
                .heightIn(min = InspectorPass.sheetRow)
                .clickable(role = Role.Button, onClick = { onAction(item) })
                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A rounded accent square holding the action's icon.
            Box(
                modifier = Modifier
                    .size(InspectorPass.sheetIcon)
                    .background(WarehouseTokens.stockAccentSubtle, RoundedCornerShape(InspectorPass.avatarRadius)),
                contentAlignment = Alignment.Center,
            ) {
                // No content description, since the label text in the same row already names the
                // action.
                Icon(
                    imageVector = actionIcon(item),
                    contentDescription = null,
                    modifier = Modifier.size(PlaceCard.icon22),
                    tint = WarehouseTokens.stockAccentText,
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Dense is false here, so Recount shows its longer label in the sheet.
                Text(
                    text = moveLabel(item, node.level, false),
                    color = WarehouseTokens.stockInk,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
                // The secondary line explains the action in the action's hint text.
                Text(
                    text = actionHint(item),
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}

/** A small chip showing the offline state and the time of [stamp]. */
@Composable
private fun OfflineChip(
  stamp: Long
)
{
  // The chip's height is the chip token plus a small extra space, inside an attention-coloured
  // pill.
  Row(
      modifier =
          Modifier
              .height(InspectorPass.chip + Dimens.spaceXs)
              .background(
                  WarehouseTokens.stockAttentionContainer,
                  RoundedCornerShape(PlaceCard.kindPillRadius))
              .padding(horizontal = PlaceCard.bandPad),
      horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // The icon carries the offline title as its accessible description. The text beside it gives
    // only the time.
    Icon(
        imageVector = Icons.Outlined.CloudOff,
        contentDescription = stringResource(R.string.inspector_offline_title),
        modifier = Modifier.size(InspectorPass.icon18),
        tint = WarehouseTokens.stockAttentionInk,
    )
    // The stamp is read as epoch milliseconds and shown as hours:minutes through the shared
    // formatter.
    Text(
        text = TIME.format(Date(stamp)),
        color = WarehouseTokens.stockAttentionInk,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
  }
}
