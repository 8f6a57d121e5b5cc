package store.denco.assembler.feature.wms.boxes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import store.denco.assembler.data.wms.BoxIncomingRow
import store.denco.assembler.data.wms.BoxesRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * 박스 작업 홈 — 오늘 도착배치 목록을 보여 주고, QR 스캔이나 행 탭으로 공급건을 연다.
 */
@HiltViewModel
class BoxesHomeViewModel @Inject constructor(
    private val repository: BoxesRepository,
) : ViewModel() {

    private val _ui = MutableStateFlow(BoxesHomeUi())
    val ui: StateFlow<BoxesHomeUi> = _ui.asStateFlow()

    // 소비형: 다시 구독했다고 재생하면 뒤로 가기로 화면을 나갈 때마다 열기가 재개된다.
    private val _open = MutableSharedFlow<String>(extraBufferCapacity = 4)
    /**
     * tryEmit never suspends: with no collector the event is dropped, and with a collector more
     * than 4 pending events are lost.
     */
    val openSupply: SharedFlow<String> = _open.asSharedFlow()
    private val _errors = MutableSharedFlow<Unit>(extraBufferCapacity = 4)
    val errors: SharedFlow<Unit> = _errors.asSharedFlow()

    fun load() {
        // 목록이 비어 있을 때만 로딩을 표시한다.
        run {
            val flow = _ui
            while (true) {
                val cur = flow.value
                // Resetting error means a retry clears an earlier failure before the request
                // returns.
                val next = cur.copy(loading = cur.rows.isEmpty(), error = false)
                if (flow.compareAndSet(cur, next)) break
            }
        }
        viewModelScope.launch {
            val rows = repository.incoming()
            // Rows without a card are left out because onRow cannot open them.
            _ui.update {
                when (rows) {
                    is WmsResult.BoxesIncoming ->
                        it.copy(loading = false, rows = rows.rows.filter { r -> r.cardId != null })
                    // 이미 보이는 목록은 남기고, 목록이 없을 때만 오류로 표시한다.
                    else -> it.copy(loading = false, error = it.rows.isEmpty())
                }
            }
        }
    }

    /**
     * QR 스캔으로 공급건을 연다 — 접두사만 로컬에서 확인하고 해석은 서버에 맡긴다.
     */
    fun onScan(code: String) {
        // 공급건 QR 접두사가 아니면 서버에 묻지 않고 바로 오류로 처리한다.
        if (!code.startsWith("SUP:", ignoreCase = true)) {
            _ui.update { it.copy(problem = 1) }
            _errors.tryEmit(Unit)
            return
        }

        // Clears the previous problem so an old error is not shown during the new lookup.
        _ui.update { it.copy(resolving = true, problem = 0) }
        viewModelScope.launch {
            val outcome = repository.resolveQr(code.trim())

            // State is settled before the event is emitted, so resolving is already false when the
            // open or error event goes out.
            _ui.update {
                it.copy(
                    resolving = false,
                    problem = when (outcome) {
                        is WmsResult.BoxQrResolved -> 0
                        else -> 1
                    },
                )
            }
            when (outcome) {
                is WmsResult.BoxQrResolved -> _open.tryEmit(outcome.qr.supplyId)
                else -> _errors.tryEmit(Unit)
            }
        }
    }

    /**
     * 리스트 탭 — 행의 카드에 걸린 공급건 목록을 서버에서 받아
     * [BoxIncomingRow.supplyNumber]에 맞는 공급건을 연다.
     */
    fun onRow(row: BoxIncomingRow) {
        // 카드 배정이 없는 행은 열 수 없다.
        val cardId = row.cardId ?: return

        _ui.update { it.copy(resolving = true, problem = 0) }
        viewModelScope.launch {
            // A failed request and a supply that pickSupply cannot match both end as null, which
            // shows as problem 2.
            val supply = (repository.cardSupplies(cardId) as? WmsResult.BoxCardSuppliesLoaded)
                ?.supplies?.let { pickSupply(it, row.supplyNumber) }

            _ui.update {
                it.copy(resolving = false, problem =
                        if (supply == null) 2 else 0)
            }
            if (supply != null) _open.tryEmit(supply.id) else _errors.tryEmit(Unit)
        }
    }

}
