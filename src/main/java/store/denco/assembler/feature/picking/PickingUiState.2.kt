/*
 * Holds the immutable state of the picking screen (rows to walk, cart and handoff bookkeeping,
 * queued confirmations, flags and errors) and derives counters and the screen variant from it.
 * Derived totals use the backend figure when it is positive and otherwise count rows or cart lines
 * on the device. screenState first picks one variant through the ordered when in baseScreenState,
 * then passes it to awaitsScreenState. Rack grouping, labels and texts need a Context for string
 * resources, and groups are rebuilt on every call.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobileExclusionDto
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.MobilePickTotalsDto
import store.denco.assembler.feature.picking.place.PlaceRef

data class PickingUiState(
    val loading: Boolean = false,
    val rows: List<MobilePickRowDto> = emptyList(),
    val offShelf: List<MobilePickRowDto> = emptyList(),
    val activeIndex: Int = 0,
    val listNo: String? = null,
    val racksTotal: Int = 0,
    val stopsTotal: Int = 0,
    val awaitsTotal: Int = 0,
    val unitsTotal: Int = 0,
    val totals: MobilePickTotalsDto = MobilePickTotalsDto(),
    val excluded: List<MobileExclusionDto> = emptyList(),
    val progress: PickProgress = PickProgress(0, 0),
    // «unmapped_binding» и «ambiguous_binding» показываются отдельными экранами,
    // любая другая ошибка — как сетевая.
    val error: String? = null,
    val scopeLabel: String? = null,
    val scopeEmptyText: String? = null,
    val openPlace: PlaceRef? = null,
    val notice: ScanNotice? = null,
    val cartCode: String? = null,
    val unconfirmed: List<PickConfirmOp> = emptyList(),
    val held: Set<String> = emptySet(),
    // clientOpId операций, которые сейчас отправляются.
    val inFlight: Set<String> = emptySet(),
    val flags: List<CellFlagOp> = emptyList(),
    val flagged: Set<String> = emptySet(),
    val pendingProblem: PendingProblem? = null,
    val packAsk: PackAsk? = null,
    val packAnswers: Map<String, Int> = emptyMap(),
    val verificationAvailable: Boolean = true,
    val summaryDismissed: Boolean = false,
    val walkRequested: Boolean = false,
    val carryAsk: Boolean = false,
    val handoff: PickHandoff? = null,
    val handoffOpId: String? = null,
    val cart: List<PickCartLine> = emptyList(),
    // lineId строк, уже переданных из корзины.
    val handedOff: Set<String> = emptySet(),
    val sessionClosed: Int = 0,
    val lastHandoff: PickHandoff? = null,
    val walkLines: List<PickCartLine> = emptyList(),
    val carriedOver: Int = 0,
    val focus: PickFocus? = null,
    val lastPlaceBySku: Map<String, String> = emptyMap(),
) {
    // Null whenever activeIndex is outside rows, including when rows is empty.
    val active: MobilePickRowDto? get() = rows.getOrNull(activeIndex)
    val narrowed: Boolean get() = scopeLabel != null
    val problems: Int get() = rows.count { hasProblem(it) }
    // An empty rows list is not treated as all closed, so allClosed is false before anything
    // loads.
    val allClosed: Boolean get() = rows.isNotEmpty() && rows.all { isClosed(it) }
    val deferred: List<MobilePickRowDto> get() = rows.filter { isDeferred(it) }
    // The summary shows only after a walk was requested, and only until it is dismissed.
    val summaryVisible: Boolean get() = walkRequested && !summaryDismissed

    // Есть неподтверждённая операция по линиям строки, которая сейчас не отправляется.
    fun pending(row: MobilePickRowDto): Boolean =
        unconfirmed.any { it.clientOpId !in inFlight && row.lines.any { l -> l.lineId == it.lineId } }
    // Null at index 0, because getOrNull(-1) returns null.
    val previous: MobilePickRowDto? get() = rows.getOrNull(activeIndex - 1)
    // With 3 rows, lastIndex is 2, so index 1 has a next row and index 2 does not; with empty
    // rows, lastIndex is -1 and this is false.
    val hasNext: Boolean get() = activeIndex < rows.lastIndex
    val hasPrev: Boolean get() = activeIndex > 0
    // The shown position is clamped to the row count: activeIndex 5 with 3 rows gives 3 of 3, and
    // empty rows give 0 of 0.
    fun positionLabel(context: Context): String =
        context.getString(R.string.pick_ui_outcome_partial, (activeIndex + 1).coerceAtMost(rows.size), rows.size)
    fun groups(context: Context): List<PickRackGroup> = groupsOf(context, rows)
    // Группа с активной строкой; если такой нет — первая.
    fun activeGroupIndex(context: Context): Int =
        groups(context).indexOfFirst { it.indices.contains(activeIndex) }.coerceAtLeast(0)
    // Сводные числа бэка, если пришли; иначе — посчитанные на месте.
    val walkStops: Int get() = if (stopsTotal > 0) stopsTotal else rows.size
    fun walkRacks(context: Context): Int = if (racksTotal > 0) racksTotal else groups(context).size
    val walkUnits: Int get() = if (unitsTotal > 0) unitsTotal else totals.units
    // Never negative: with walkUnits 10 and progress.done 12, this gives 0.
    val unitsLeft: Int get() = (walkUnits - progress.done).coerceAtLeast(0)
    val walkCarried: Int get() = cartUnits
    val stopsLeft: Int get() = rows.count { !isClosed(it) }

    // Handoff takes only closed cart lines whose outcome is not "deferred"; unclosedUnits sums the
    // complementary lines.
    val handoffLineIds: List<String> get() = cartLines.filter { it.closed && it.outcome != "deferred" }.map { it.lineId }
    // Корзина без уже переданных строк.
    val cartLines: List<PickCartLine> by lazy { foldedFrom(cart, rows).filter { it.lineId !in handedOff } }
    val cartUnits: Int get() = cartLines.sumOf { it.units }
    val unclosedUnits: Int get() = cartLines.filter { !(it.closed && it.outcome != "deferred") }.sumOf { it.units }
    val cartPositions: Int get() = cartLines.size
    // A group counts as left if at least one of its row indices points at a row that is not
    // closed.
    fun racksLeft(context: Context): Int = groups(context).count { g -> g.indices.any { !isClosed(rows[it]) } }

    fun screenState(context: Context): PickScreenState = awaitsScreenState(baseScreenState(context))

    private fun baseScreenState(context: Context): PickScreenState = when {
        // NothingLeft applies when every row is closed. It also applies when the list is empty,
        // not loading and error-free, but there is still cart content, a handoff or a closed
        // session. The description line appears only when the cart holds units.
        allClosed || (rows.isEmpty() && !loading && error == null
                && (cartUnits > 0 || handedOff.isNotEmpty() || sessionClosed > 0)) ->
            PickScreenState(
                id = PickScreenState.Id.NothingLeft,
                titleRes = R.string.pick_state_nothing_left_title,
                descArgs = if (cartUnits > 0) listOf(cartUnits) else emptyList(),
                descRes = if (cartUnits > 0) R.string.pick_state_nothing_left_cart else null,
            )
        // Any open row takes priority over loading and errors, so a refresh or a failed reload
        // keeps the working screen. The header count prefers stopsTotal when it is positive.
        rows.any { !isClosed(it) } -> {
            val po = if (stopsTotal > 0) stopsTotal else rows.size
            PickScreenState(
                id = PickScreenState.Id.Working,
                titleRes = R.string.pick_list_header_compact,
                args = listOf(po, placesWord(po, context)),
            )
        }
        // Reached only when no row is open and the first branch did not match.
        loading -> PickScreenState(
            id = PickScreenState.Id.Loading,
            titleRes = R.string.pick_state_loading_title,
            descRes = R.string.pick_state_loading_sub,
        )
        // These two error codes get their own screens, and they are checked before the generic
        // error branch.
        error == "unmapped_binding" -> PickScreenState(
            id = PickScreenState.Id.NoBinding,
            titleRes = R.string.pick_state_no_binding_title,
            descRes = R.string.pick_state_no_binding_sub,
        )
        error == "ambiguous_binding" -> PickScreenState(
            id = PickScreenState.Id.ManyBinding,
            titleRes = R.string.pick_state_many_binding_title,
            descRes = R.string.pick_state_many_binding_sub,
        )
        // Any other error text is shown as the network-list screen with the generic transport
        // message.
        error != null -> PickScreenState(
            id = PickScreenState.Id.NetList,
            titleRes = R.string.pick_state_net_list_title,
            descRes = R.string.repo_transport_generic,
        )
        // Rows are absent here, but off-shelf items remain, so the title shows how many there are.
        offShelf.isNotEmpty() -> PickScreenState(
            id = PickScreenState.Id.OffShelfOnly,
            titleRes = R.string.pick_flow_off_shelf_count,
            args = listOf(offShelf.size),
            descRes = R.string.pick_state_offshelf_only_sub,
        )
        // The non-empty check is needed because all on an empty list is true. Busy applies only to
        // a narrowed scope where every exclusion has the reason other_picker.
        scopeLabel != null && excluded.isNotEmpty() && excluded.all { it.reason == "other_picker" } -> PickScreenState(
            id = PickScreenState.Id.Busy,
            titleRes = R.string.pick_state_busy_title,
            args = listOf(scopeLabel),
            descRes = R.string.pick_state_busy_sub,
        )
        // scopeEmptyText goes in as the third positional argument, and a missing scopeLabel
        // becomes an empty string.
        scopeEmptyText != null -> PickScreenState(
            PickScreenState.Id.EmptyScope,
            R.string.pick_state_empty_scope_title,
            scopeEmptyText,
            args = listOf(scopeLabel ?: ""),
            descRes = R.string.pick_state_empty_scope_sub,
        )
        else -> PickScreenState(
            id = PickScreenState.Id.EmptyAll,
            titleRes = R.string.pick_state_empty_all_title,
            descRes = R.string.pick_state_empty_all_sub,
        )
    }

    // Null when the active group is the last one. Because activeGroupIndex falls back to 0, an
    // unmatched activeIndex yields the second group's label.
    fun nextRackLabel(context: Context): String? = groups(context).getOrNull(activeGroupIndex(context) + 1)?.label
    fun scanPurpose(context: Context): String = scanPurposeText(context, rows, activeIndex)
}
