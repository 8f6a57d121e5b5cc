package store.denco.assembler.feature.assembly

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Пустой обработчик — жест только поглощает касания на экране остановки отгрузки. */
private val ShipStopTapHandler = PointerInputEventHandler {
    // onTap does nothing; detecting taps only keeps them from reaching the content underneath.
    detectTapGestures(onTap = {})
}
