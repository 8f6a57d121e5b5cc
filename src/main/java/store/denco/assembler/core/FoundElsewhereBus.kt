/*
 * Broadcasts found_elsewhere conflicts as events that carry a possibly null FoundResult to whoever
 * collects events.
 */
package store.denco.assembler.core

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import store.denco.assembler.data.wms.FoundResult

/**
 * Шина событий конфликта found_elsewhere.
 */
object FoundElsewhereBus {
    private val flow = MutableSharedFlow<FoundElsewhereEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<FoundElsewhereEvent> = flow.asSharedFlow()

    /**
     * tryEmit never suspends: the event is lost if nobody is collecting, or if four events already
     * wait in the buffer.
     */
    fun emit(result: FoundResult?) { flow.tryEmit(FoundElsewhereEvent(result)) }
}
