package store.denco.assembler.feature.wms.returns

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Связь с экраном камеры: экран задаёт действия съёмки и переключения видео, состояние записи наблюдаемо. */
class CameraHandle {
    /**
     * Null until the screen assigns it; being Compose state, readers recompose once it is set.
     */
    var shoot: (() -> Unit)? by mutableStateOf(null)
    var toggleVideo: (() -> Unit)? by mutableStateOf(null)
    var recording by mutableStateOf(false)
}
