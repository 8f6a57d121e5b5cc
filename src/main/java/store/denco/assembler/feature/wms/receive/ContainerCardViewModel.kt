package store.denco.assembler.feature.wms.receive

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.wms.HandlingUnitCardOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.handlingUnitCard
import store.denco.assembler.data.wms.refusal

/**
 * Container card: loads a handling unit's card by its scanned or entered code.
 */
@HiltViewModel
class ContainerCardViewModel @Inject constructor(
    private val repository: WmsRepository,
    private val session: ReceiveSession,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    data class UiState(
        val loading: Boolean = false,
        val card: HandlingUnitCardOut? = null,
        val error: String? = null,
        val lastCode: String? = null,
        val items: List<PlaceContentItemDto> = emptyList(),
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    // Number of the latest load request; only its response is applied.
    private var loadSeq = 0

    fun load(code: String) {
        /**
         * A blank code is ignored outright; the state, including the card already shown, stays as
         * it was.
         */
        if (code.isBlank()) return
        /**
         * The card already shown stays visible while loading, and lastCode is recorded before the
         * request, so it survives a failure.
         */
        _state.update { it.copy(loading = true, error = null, lastCode = code) }
        val seq = ++loadSeq
        viewModelScope.launch {
            val r = repository.handlingUnitCard(code)
            if (seq != loadSeq) return@launch
            when (r) {
                is WmsResult.CardLoaded -> {
                    // Create the local title on first encounter.
                    r.card.receipt?.let { rd ->
                        session.titles[rd.id] ?: receiptTitle(context, rd).also { session.titles[rd.id] = it }
                    }
                    // Items are reset before loadItems runs, so the previous unit's contents never
                    // show under this card and the id check there sees this card.
                    _state.update { it.copy(loading = false, card = r.card, items = emptyList()) }
                    // Opened on the unit itself: its contents are loaded separately.
                    if (r.card.matchedBoxCode == null) loadItems(r.card.unit.id)
                }
                is WmsResult.NotFound -> _state.update {
                    // Not found drops the card, while offline and other refusals below keep the
                    // last card on screen.
                    it.copy(loading = false, card = null, error = context.getString(R.string.rcv_card_not_found))
                }
                // Offline gets its own message, not the server refusal.
                is WmsResult.Offline -> _state.update {
                    it.copy(loading = false, error = context.getString(R.string.rcv_offline_retry))
                }
                else -> _state.update {
                    it.copy(loading = false, error = refusal(r, context))
                }
            }
        }
    }

    /**
     * Loads the contents of the unit just opened.
     */
    private suspend fun loadItems(huId: String) {
        // Any result but PlaceContentsLoaded leaves items empty, as reset when the card loaded.
        when (val r = repository.placeContents(handlingUnitId = huId)) {
            is WmsResult.PlaceContentsLoaded -> {
                // Only if this is still the unit on screen — a fast re-scan may have moved on.
                if (_state.value.card?.unit?.id == huId) _state.update { it.copy(items = r.place.items) }
            }
            // Other results are ignored: the card itself has already loaded.
            else -> Unit
        }
    }
}
