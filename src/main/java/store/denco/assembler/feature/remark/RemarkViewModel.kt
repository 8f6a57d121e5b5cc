package store.denco.assembler.feature.remark

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import store.denco.assembler.R
import store.denco.assembler.data.crpt.CrptCode
import store.denco.assembler.data.crpt.CrptCodeParser
import store.denco.assembler.data.crpt.CrptParseResult
import store.denco.assembler.data.print.PrintRepository
import store.denco.assembler.data.print.PrintResult
import store.denco.assembler.data.print.RemarkLabelRenderer
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.printerIp
import store.denco.assembler.util.nonAsciiReason
import store.denco.assembler.util.trimScan

/**
 * Единый flow переоценки: скан честного знака → мгновенная печать ценника
 * на принтер. Исходы печати приходят как PrintResult.
 *
 * Слои состояния разделены (см. RemarkUiState):
 * - [uiState] — что сейчас на экране;
 * - [autoPrint]/[printedCount]/[history] — дополнительный слой (тумблер/счётчик/история).
 *
 * Авто-режим: успех печати → краткая индикация (DONE_HOLD_MS) → сброс в ожидание;
 * ошибка печати выключает авто-печать.
 */
@HiltViewModel
class RemarkViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val printRepository: PrintRepository,
    private val labelRenderer: RemarkLabelRenderer,
    private val secureStore: SecureStore,
) : ViewModel() {

    /** Отложенный возврат в ожидание после успешной печати. */
    private var returnJob: Job? = null

    private val _uiState = MutableStateFlow<RemarkUiState>(RemarkUiState.Idle)
    val uiState: StateFlow<RemarkUiState> = _uiState.asStateFlow()

    /**
     * Starts enabled. Only the toggle or a print failure turns it off.
     */
    private val _autoPrint = MutableStateFlow(true) // гейт авто-печати после скана.
    val autoPrint: StateFlow<Boolean> = _autoPrint.asStateFlow()

    private val _printedCount = MutableStateFlow(0)
    val printedCount: StateFlow<Int> = _printedCount.asStateFlow()

    private val _history = MutableStateFlow<List<RemarkPrintedEntry>>(emptyList())
    val history: StateFlow<List<RemarkPrintedEntry>> = _history.asStateFlow()

    /** Вызывается экраном: тумблер автоматической печати. */
    fun setAutoPrint(enabled: Boolean) {
        _autoPrint.value = enabled
    }

    /** Скан пришёл от сканера. */
    fun onScan(raw: String) {
        // A new scan cancels the pending return to Idle. Otherwise the timer from the previous
        // print would overwrite this scan's state.
        returnJob?.cancel()
        // Непечатный символ в коде — не печатаем ценник по «тихо сломанному» коду,
        // сразу показываем ошибку с точной причиной.
        raw.nonAsciiReason()?.let { reason ->
            _uiState.value = RemarkUiState.ErrorCode(context.getString(reason))
            return
        }
        when (val parsed = CrptCodeParser.parse(raw.trimScan())) {
            is CrptParseResult.Success -> {
                _uiState.value = RemarkUiState.Scanned(parsed.code)
                // The toggle is read at scan time. With it off, the code stays in Scanned and
                // waits for a manual print.
                if (_autoPrint.value) print(parsed.code)
            }
            is CrptParseResult.Failure ->
                _uiState.value = RemarkUiState.ErrorCode(context.getString(R.string.remark_vm_error_bad_code))
        }
    }

    /** Печать кода — после скана в авто-режиме, а также вручную и для перепечатки. */
    fun print(code: CrptCode) {
        // Cancels a pending return to Idle, so a manual print or reprint started during the
        // success hold is not cut off by the earlier timer.
        returnJob?.cancel()
        val printerIp = secureStore.printerIp
        // This is checked before launching, so a missing printer shows NoPrinter at once and
        // nothing is rendered or sent.
        if (printerIp.isNullOrBlank()) {
            _uiState.value = RemarkUiState.NoPrinter
            return
        }
        viewModelScope.launch {
            _uiState.value = RemarkUiState.Printing(code)
            // Этикетка рендерится на Default, не на UI-потоке.
            val zpl = withContext(Dispatchers.Default) { labelRenderer.render(code) }
            // Each call sends one label, so the list always holds a single ZPL document.
            when (val result = printRepository.printRawZpl(listOf(zpl), printerIp)) {
                is PrintResult.PrintSuccess -> {
                    // The counter and history change only on PrintSuccess. Every failure branch
                    // leaves them untouched.
                    _printedCount.update { it + 1 }
                    // The newest entry goes first, capped at HISTORY_LIMIT. The 21st successful
                    // print drops the oldest of the 20.
                    _history.update {
                        (listOf(RemarkPrintedEntry(code.gtin, System.currentTimeMillis())) + it)
                            .take(HISTORY_LIMIT)
                    }
                    _uiState.value = RemarkUiState.Done(code)
                    // В авто-режиме — краткая индикация успеха, затем сброс в ожидание;
                    // новый скан отменяет отложенный сброс.
                    if (_autoPrint.value) scheduleReturnToIdle()
                }
                is PrintResult.PrintPrinterError -> failPrinter(result.message, code)
                is PrintResult.PrintBackendError -> failPrinter(result.message, code)
                is PrintResult.PrintNetworkError -> failPrinter(result.cause, code)
                // PDF на этом экране не поддерживается — печатается только ZPL.
                is PrintResult.PrintPdfReady ->
                    failPrinter(context.getString(R.string.remark_vm_error_pdf_unsupported), code)
            }
        }
    }

    private fun failPrinter(message: String, code: CrptCode) {
        // После ошибки печати авто-печать выключается: следующие сканы не печатаются молча.
        _autoPrint.value = false
        _uiState.value = RemarkUiState.ErrorPrinter(message, code)
    }

    private fun scheduleReturnToIdle() {
        returnJob?.cancel()
        // Only one timer exists at a time. After DONE_HOLD_MS (1.2 s) the screen returns to Idle,
        // unless a scan, print or reset cancels it first.
        returnJob = viewModelScope.launch {
            delay(DONE_HOLD_MS)
            _uiState.value = RemarkUiState.Idle
        }
    }

    fun reset() {
        // Cancelling first keeps a pending timer from firing after the reset.
        returnJob?.cancel()
        _uiState.value = RemarkUiState.Idle
    }

    private companion object {
        const val HISTORY_LIMIT = 20

        /** Сколько держим индикацию успеха перед возвратом в ожидание. */
        const val DONE_HOLD_MS = 1_200L
    }
}
