/*
 * Holds the whole picking screen state in one data class and derives from it what the screen
 * shows. This covers the active row and its neighbours, walk totals, cart figures and a single
 * screen state chosen by priority. Walk totals prefer the summary numbers from the backend
 * whenever they are positive. Every derived value except cartLines is recomputed on each access.
 * cartLines is computed lazily once per instance, so each copy computes it afresh.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobileExclusionDto
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.MobilePickTotalsDto
import store.denco.assembler.feature.picking.place.PlaceRef

/**
 * Chooses a word form from the count. For example, 21 gives one, 23 gives few, and 12, 111 and 0
 * give many.
 */
private fun placesWord(
    count: Int,
    context: Context,
): String =
    when {
        // The 11..14 check must come first, so that 11 and 12 do not fall into the one or few
        // branches.
        count % 100 in 11..14 -> context.getString(R.string.pick_ui_places_many)
        count % 10 == 1 -> context.getString(R.string.pick_ui_places_one)
        count % 10 in 2..4 -> context.getString(R.string.pick_ui_places_few)
        else -> context.getString(R.string.pick_ui_places_many)
    }

/**
 * These values match the literal strings that baseScreenState compares error and exclusion reasons
 * against.
 */
internal const val ERROR_AMBIGUOUS_BINDING = "ambiguous_binding"
internal const val ERROR_UNMAPPED_BINDING = "unmapped_binding"
internal const val REASON_CLAIMED_BY_OTHER = "other_picker"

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
    // Set by the load, the walk close and the sheets; the screen keeps its own sheet flags.
    val refreshError: String? = null,
    val walkClosed: Boolean = false,
    val isClosing: Boolean = false,
    val closeError: String? = null,
    val closeConfirm: Boolean? = null,
    val problemSheet: Int? = null,
    val manualSheet: Int? = null,
    val confirmClear: Boolean = false,
) {
    // This is null when rows is empty or activeIndex is out of range, because getOrNull is used.
    val active: MobilePickRowDto? get() = rows.getOrNull(activeIndex)
    val narrowed: Boolean get() = scopeLabel != null
    val problems: Int get() = rows.count { it.hasProblem() }
    // An empty list never counts as all closed.
    val allClosed: Boolean get() = rows.isNotEmpty() && rows.all { it.isClosed() }
    val deferred: List<MobilePickRowDto> get() = rows.filter { it.isDeferred() }
    val summaryVisible: Boolean get() = walkRequested && !summaryDismissed

    // Есть неподтверждённая операция по линиям строки, которая сейчас не отправляется.
    fun pending(row: MobilePickRowDto): Boolean =
        unconfirmed.any { it.clientOpId !in inFlight && row.lines.any { l -> l.lineId == it.lineId } }
    // This is null when the active row is the first one.
    val previous: MobilePickRowDto? get() = rows.getOrNull(activeIndex - 1)
    // This is false on an empty list, since lastIndex is then −1.
    val hasNext: Boolean get() = activeIndex < rows.lastIndex
    val hasPrev: Boolean get() = activeIndex > 0
    // The shown position is capped at rows.size. An activeIndex of 5 with 3 rows reads as 3 of 3,
    // and an empty list reads as 0 of 0.
    fun positionLabel(context: Context): String =
        context.getString(R.string.pick_ui_outcome_partial, (activeIndex + 1).coerceAtMost(rows.size), rows.size)
    // groups is rebuilt on every call, and activeGroupIndex, walkRacks, racksLeft and
    // nextRackLabel each call it again.
    fun groups(context: Context): List<PickRackGroup> = groupsOf(context, rows)
    // Группа с активной строкой; если такой нет — первая.
    fun activeGroupIndex(context: Context): Int =
        groups(context).indexOfFirst { it.indices.contains(activeIndex) }.coerceAtLeast(0)
    // Сводные числа бэка, если пришли; иначе — посчитанные на месте.
    val walkStops: Int get() = if (stopsTotal > 0) stopsTotal else rows.size
    fun walkRacks(context: Context): Int = if (racksTotal > 0) racksTotal else groups(context).size
    val walkUnits: Int get() = if (unitsTotal > 0) unitsTotal else totals.units
    // The result is clamped at zero, so walkUnits 10 with 12 done gives 0.
    val unitsLeft: Int get() = (walkUnits - progress.done).coerceAtLeast(0)
    // This is the same as cartUnits, so units already handed off are not counted.
    val walkCarried: Int get() = cartUnits
    val stopsLeft: Int get() = rows.count { !it.isClosed() }

    // Only cart lines that are closed with an outcome other than deferred are offered for handoff.
    // Lines already handed off are excluded through cartLines.
    val handoffLineIds: List<String> get() = cartLines.filter { it.closed && it.outcome != "deferred" }.map { it.lineId }
    // Корзина без уже переданных строк.
    val cartLines: List<PickCartLine> by lazy { cart.foldedFrom(rows).filter { it.lineId !in handedOff } }
    val cartUnits: Int get() = cartLines.sumOf { it.units }
    // These are the cart units that handoffLineIds leaves out: lines that are still open or
    // deferred.
    val unclosedUnits: Int get() = cartLines.filter { !(it.closed && it.outcome != "deferred") }.sumOf { it.units }
    val cartPositions: Int get() = cartLines.size
    // A group counts while any of its rows is open. This relies on every group index being valid
    // in rows.
    fun racksLeft(context: Context): Int = groups(context).count { g -> g.indices.any { !rows[it].isClosed() } }

    // The base state is chosen first, and then a Working state may be turned into NothingLeft when
    // only stops waiting for stock remain.
    fun screenState(context: Context): PickScreenState = awaitsScreenState(baseScreenState(context))

    // Stops that wait for stock and are still open.
    val awaitsLeft: Int get() = rows.count { it.awaitsStock && !it.isClosed() }

    // Open stops that all wait for stock leave nothing to pick now, so the list counts as done.
    private fun awaitsScreenState(base: PickScreenState): PickScreenState =
        if (base.id == PickScreenState.Id.Working && awaitsLeft > 0 && rows.all { it.isClosed() || it.awaitsStock })
            PickScreenState(PickScreenState.Id.NothingLeft, R.string.pick_state_nothing_left_title)
        else base

    // Branches are tried in order, and the first match wins.
    private fun baseScreenState(context: Context): PickScreenState = when {
        // An empty list after loading, with no error, still counts as done when the cart holds
        // units, something was handed off, or sessionClosed is above zero. The cart subtitle
        // appears only when cartUnits is positive.
        allClosed || (rows.isEmpty() && !loading && error == null
                && (cartUnits > 0 || handedOff.isNotEmpty() || sessionClosed > 0)) ->
            PickScreenState(
                id = PickScreenState.Id.NothingLeft,
                title = R.string.pick_state_nothing_left_title,
                subArgs = if (cartUnits > 0) listOf(cartUnits) else emptyList(),
                sub = if (cartUnits > 0) R.string.pick_state_nothing_left_cart else null,
            )
        // With stopsTotal 0 and 3 rows, the title gets 3 and the few form of the word.
        rows.any { !it.isClosed() } -> {
            val placeCount = if (stopsTotal > 0) stopsTotal else rows.size
            PickScreenState(
                id = PickScreenState.Id.Working,
                title = R.string.pick_list_header_compact,
                titleArgs = listOf(placeCount, placesWord(placeCount, context)),
            )
        }
        // Loading is only reached when there are no open rows, so a list that already has open
        // rows stays in Working during a reload.
        loading -> PickScreenState(
            id = PickScreenState.Id.Loading,
            title = R.string.pick_state_loading_title,
            sub = R.string.pick_state_loading_sub,
        )
        // The two binding errors get their own states, and any other non-null error falls through
        // to NetList.
        error == "unmapped_binding" -> PickScreenState(
            id = PickScreenState.Id.NoBinding,
            title = R.string.pick_state_no_binding_title,
            sub = R.string.pick_state_no_binding_sub,
        )
        error == "ambiguous_binding" -> PickScreenState(
            id = PickScreenState.Id.ManyBinding,
            title = R.string.pick_state_many_binding_title,
            sub = R.string.pick_state_many_binding_sub,
        )
        error != null -> PickScreenState(
            id = PickScreenState.Id.NetList,
            title = R.string.pick_state_net_list_title,
            sub = R.string.repo_transport_generic,
        )
        offShelf.isNotEmpty() -> PickScreenState(
            id = PickScreenState.Id.OffShelfOnly,
            title = R.string.pick_flow_off_shelf_count,
            titleArgs = listOf(offShelf.size),
            sub = R.string.pick_state_offshelf_only_sub,
        )
        // Busy needs a narrowed scope with every exclusion for another picker. A single exclusion
        // with another reason drops through to the later branches.
        scopeLabel != null && excluded.isNotEmpty() && excluded.all { it.reason == "other_picker" } -> PickScreenState(
            id = PickScreenState.Id.Busy,
            title = R.string.pick_state_busy_title,
            titleArgs = listOf(scopeLabel),
            sub = R.string.pick_state_busy_sub,
        )
        // A missing scopeLabel is passed to the title as an empty string.
        scopeEmptyText != null -> PickScreenState(
            PickScreenState.Id.EmptyScope,
            R.string.pick_state_empty_scope_title,
            scopeEmptyText,
            titleArgs = listOf(scopeLabel ?: ""),
            sub = R.string.pick_state_empty_scope_sub,
        )
        else -> PickScreenState(
            id = PickScreenState.Id.EmptyAll,
            title = R.string.pick_state_empty_all_title,
            sub = R.string.pick_state_empty_all_sub,
        )
    }

    // This is null when the active group is the last one. When the active row is in no group, the
    // index falls back to 0, so group 1 is returned.
    fun nextRackLabel(context: Context): String? = groups(context).getOrNull(activeGroupIndex(context) + 1)?.label
    fun scanPurpose(context: Context): String = scanPurposeText(context, rows, activeIndex)
}
