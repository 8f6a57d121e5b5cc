/*
 * Drives a screen that confirms found tasks, with all screen state held in one UI state flow. Each
 * action reads a snapshot of that state, then writes changes back with update. Loading fetches a
 * queue from the remote. A scan either selects a place group or counts one more unit of a SKU in
 * the selected group. Confirm sends each of that group's tasks with its counted quantity. Skip
 * marks a place's tasks as skipped locally before telling the remote.
 */
package store.denco.assembler.feature.wms.foundhere

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.FoundTask
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntResult

class FoundConfirmViewModel @Inject constructor(
    private val remote: FoundHereRemote,
) : ViewModel() {

    private val _ui = MutableStateFlow(FcUi())
    val ui: StateFlow<FcUi> = _ui.asStateFlow()

    init { load(false) }

    fun load(all: Boolean) {
        // The spinner shows only while no tasks are held, so a reload keeps the current list
        // visible until the result arrives.
        _ui.update { it.copy(loading = it.tasks.isEmpty(), failed = false, all = all) }
        viewModelScope.launch {
            when (val r = remote.queue(all)) {
                is HuntResult.Ok -> _ui.update {
                    it.copy(loading = false, total = r.value.total, near = r.value.near, tasks = r.value.items, offline = false)
                }
                is HuntResult.Fail -> _ui.update {
                    it.copy(loading = false, failed = true, offline = r.failure.kind == HuntFailure.Kind.Offline)
                }
            }
        }
    }

    fun showAll() = load(true)

    /** Scan a place / HU / SKU. */
    fun onScan(raw: String) {
        val code = raw.trim()
        val s = _ui.value
        // Blank scans, and scans made while a confirm or load is running, are ignored.
        if (code.isEmpty() || s.busy || s.loading) return
        if (s.sheet != null) dismiss()

        // A code matching, case-insensitively, a group's place or any of its tasks' location or HU
        // codes selects that group and clears its counts.
        val match = s.groups.find {
            it.place.equals(code, true) ||
                it.tasks.any { t -> t.locationCode.equals(code, true) || t.huCode.equals(code, true) }
        }
        if (match != null) { _ui.update { it.copy(current = match.place, counts = emptyMap()) }; return }

        val grp = s.group
        if (grp == null) { _ui.update { it.copy(sheet = FcSheet.Wrong) }; return }
        viewModelScope.launch {
            val resolved = remote.sku(code)
            // Tasks whose SKU code is null never match, which is why the non-null assertion on c
            // below holds.
            val hit = grp.tasks.find { it.sku.code != null && it.sku.code == resolved?.skuCode }?.sku
            if (hit == null) {
                _ui.update { it.copy(sheet = FcSheet.Wrong) }
            } else {
                _ui.update { st ->
                    val c = hit.code!!
                    // Counts go up by one for each scan of that SKU; scanning the same SKU twice
                    // from empty gives 2.
                    st.copy(counts = st.counts + (c to ((st.counts[c] ?: 0) + 1)))
                }
            }
        }
    }

    fun dismiss() = _ui.update { it.copy(sheet = null) }

    /** Confirms every task of the current group in turn; a cancelled task counts as done, any other failure stops. */
    fun confirm() {
        val s = _ui.value
        val grp = s.group ?: return
        if (s.busy) return
        _ui.update { it.copy(busy = true) }
        viewModelScope.launch {
            val done = LinkedHashSet<FoundTask>()
            var cancelledRace = false
            var failure: HuntFailure? = null
            for (t in grp.tasks) {
                // A task without a SKU code looks up "" in counts, which scanning never fills, so
                // it is sent with quantity 0.
                val c = t.sku.code ?: ""
                when (val r = remote.confirm(t.foundId, t.index, s.counts[c] ?: 0, skip = false)) {
                    is HuntResult.Ok -> done.add(t)
                    is HuntResult.Fail -> {
                        // This code means the task was cancelled elsewhere; it is dropped like a
                        // success and a notice sheet is shown.
                        if (r.failure.code == CANCELLED) { done.add(t); cancelledRace = true }
                        else { failure = r.failure; break }
                    }
                }
            }
            // Tasks that are not done stay in the list. On failure the group stays selected so it
            // can be retried. Total drops by the done count but never below 0, and an offline
            // failure sets offline instead of failed.
            _ui.update { st ->
                st.copy(
                    busy = false,
                    counts = emptyMap(),
                    tasks = st.tasks - done,
                    total = (st.total - done.size).coerceAtLeast(0),
                    current = if (failure == null) null else st.current,
                    sheet = if (cancelledRace) FcSheet.Cancelled else null,
                    failed = failure != null && failure?.kind != HuntFailure.Kind.Offline,
                    offline = failure?.kind == HuntFailure.Kind.Offline,
                )
            }
        }
    }

    fun skip(place: String) {
        val affected = _ui.value.tasks.filter { it.placeCode == place }
        if (affected.isEmpty() || _ui.value.busy) return
        _ui.update { st ->
            val dropped = affected.toSet()
            // Skipped copies replace the originals and are moved to the end of the list; the
            // remote calls that follow ignore their results.
            st.copy(tasks = (st.tasks - dropped) + affected.map { it.copy(skipped = true) })
        }
        viewModelScope.launch {
            affected.forEach { t -> remote.confirm(t.foundId, t.index, null, skip = true) }
        }
    }

    /** Closes the sheet, else leaves the current group; false when there is nothing to go back from. */
    fun back(): Boolean {
        val s = _ui.value
        return when {
            s.sheet != null -> { dismiss(); true }
            s.current != null -> { _ui.update { it.copy(current = null, counts = emptyMap()) }; true }
            else -> false
        }
    }

    private companion object { const val CANCELLED = "found_cancelled" }
}
