package store.denco.assembler.feature.remark

import store.denco.assembler.data.crpt.CrptCode

/** Состояние экрана печати этикеток. */
sealed interface RemarkUiState {
    /** Ожидание. */
    data object Idle : RemarkUiState

    /** Код отсканирован. */
    data class Scanned(val code: CrptCode) : RemarkUiState

    /** Идёт отправка на принтер. */
    data class Printing(val code: CrptCode) : RemarkUiState

    /** Этикетка напечатана. */
    data class Done(val code: CrptCode) : RemarkUiState

    /** Ошибка кода. */
    data class ErrorCode(val message: String) : RemarkUiState

    /** Ошибка принтера. */
    data class ErrorPrinter(val message: String, val code: CrptCode?) : RemarkUiState

    /** Принтер не привязан. */
    data object NoPrinter : RemarkUiState
}
