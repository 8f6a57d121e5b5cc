package store.denco.assembler.feature.picking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Moves the walk on after a pick: once the stop at the picked index is closed (or reported not
 * found), the cursor steps to the next open stop after [PickingViewModel.ADVANCE_DELAY_MS].
 * A newer pick, or [cancel], drops a step still waiting.
 */
class PickAdvance(
    private val ui: MutableStateFlow<PickingUiState>,
    private val scope: CoroutineScope,
    private val loader: PickListLoader,
    private val focus: (Int) -> PickFocus,
) {
    private var job: Job? = null

    fun afterPick(index: Int, notFound: Boolean = false) {
        cancel()
        val row = ui.value.rows.getOrNull(index) ?: return
        if (!notFound && !row.isClosed()) return
        job = scope.launch {
            delay(PickingViewModel.ADVANCE_DELAY_MS)
            // A list refresh still running decides the rows the cursor moves over.
            loader.await()
            val rows = ui.value.rows
            // The next open stop after the picked one, else the first open one before it.
            val next = (index + 1 until rows.size).firstOrNull { !rows[it].isClosed() }
                ?: (0 until minOf(index, rows.size)).firstOrNull { !rows[it].isClosed() }
                ?: return@launch
            ui.update { if (it.activeIndex == index) it.copy(activeIndex = next, focus = focus(next)) else it }
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }
}
