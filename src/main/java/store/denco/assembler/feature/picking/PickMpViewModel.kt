package store.denco.assembler.feature.picking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * Источник счётчиков остановок по маркетплейсам для экрана комплектации.
 *
 * Фильтры сборки ([WmsRepository.assemblyFilters]) материализуются в карту
 * `code → stops`.
 */
class PickMpViewModel @Inject constructor(
    private val repository: WmsRepository,
) : ViewModel() {

    private val _counts = MutableStateFlow<PickMpCounts>(PickMpCounts.Loading)
    val counts: StateFlow<PickMpCounts> = _counts

    /**
     * Подтянуть число остановок по маркетплейсу. Сбрасывает состояние в
     * [PickMpCounts.Loading] и перезаполняет счётчики свежими значениями.
     */
    fun load() {
        // Reset before the request so the screen shows Loading, not stale counts, while filters
        // reload.
        _counts.value = PickMpCounts.Loading
        // viewModelScope is cancelled when the ViewModel is cleared, so no write follows then.
        viewModelScope.launch {
            val result = repository.assemblyFilters()
            // Any result other than PickFiltersLoaded, including other WmsResult variants, becomes
            // Failed.
            _counts.value = if (result is WmsResult.PickFiltersLoaded) {
                // With duplicate marketplace codes, associate keeps the last entry's stop count.
                PickMpCounts.Loaded(result.filters.marketplaces.associate { it.code to it.stops })
            } else {
                PickMpCounts.Failed
            }
        }
    }
}
