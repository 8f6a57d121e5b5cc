package store.denco.assembler.feature.picking

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import store.denco.assembler.R
import store.denco.assembler.data.offline.PickOpStore

/** Показывает уведомление и возвращает его же. */
fun MutableStateFlow<PickingUiState>.show(notice: ScanNotice): ScanNotice {
    update { it.copy(notice = notice) }
    return notice
}

/**
 * Also clears loading, so a failure always ends the loading state.
 */
fun MutableStateFlow<PickingUiState>.fail(message: String) = update { it.copy(loading = false, error = message) }

/** Сбой хранилища смены (данные повреждены или не записались) — показывается ошибкой; NoStorage и null — без сообщения. */
fun MutableStateFlow<PickingUiState>.showTrouble(
    trouble: PickOpStore.Trouble?,
    context: Context,
) {
    // NoStorage and null go through else and return, so the current notice stays as it was.
    val text = when (trouble) {
        PickOpStore.Trouble.Corrupt -> context.getString(R.string.pick_flow_store_corrupt)
        PickOpStore.Trouble.WriteFailed -> context.getString(R.string.pick_flow_store_write_failed)
        else -> return
    }
    // Both store troubles use the WrongItem feel.
    show(ScanNotice(text = text, kind = ScanNotice.Kind.Error, feel = PickFeel.WrongItem))
}
