package store.denco.assembler.core

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import store.denco.assembler.data.wms.InventorySignalDto

/**
 * Шина инвентарных сигналов.
 */
object InventorySignalBus {
    private val flow = MutableSharedFlow<InventorySignalEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<InventorySignalEvent> = flow.asSharedFlow()

    /** Сигнал по [dto] из источника [source]. Если dto нет или !(added||already) — ничего. */
    fun emit(dto: InventorySignalDto?, source: SignalSource, code: String?, name: String?) {
        if (dto == null || !(dto.added || dto.already)) return
        // The event's already is true only when the dto is already set without added. tryEmit drops the event when no one
        // collects or 16 events are already buffered.
        flow.tryEmit(
            InventorySignalEvent(
                source = source,
                already = dto.already && !dto.added,
                huntId = dto.huntId,
                code = code,
                name = name,
            )
        )
    }
}
