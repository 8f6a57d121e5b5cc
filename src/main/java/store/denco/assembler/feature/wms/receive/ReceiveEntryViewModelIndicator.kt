/*
 * Switches the receive screen's scan feedback to Searching once a short pause has passed.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun ReceiveEntryViewModel.showSearchingIndicator() {
    // Индикатор поиска появляется с задержкой 300 мс.
    delay(300L)
    // If the calling coroutine is cancelled during the delay, Searching is never set.
    _uiState.update { it.copy(scanFeedback = ReceiveEntryViewModel.ScanFeedback.Searching) }
}
