package store.denco.assembler.feature.wms.foundhere

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import store.denco.assembler.data.scan.ScanBus

/** Экран «Найдено тут». */
@Composable
fun FoundHereRoute(
    onClose: () -> Unit,
    model: FoundHereViewModel = hiltViewModel(),
) {
    val s by model.ui.collectAsState()
    // Rebuilt only when the model changes, so recompositions reuse the same actions object.
    val fhActions = remember(model) { model.actions(onClose) }

    // Системный «назад» передаём в действие «назад» экрана.
    BackHandler { fhActions.back() }

    // Сканер: накопленное при старте (буфер) и потом — по одному.
    LaunchedEffect(model) {
        // Buffered scans go first, so codes read before this effect started reach the model ahead
        // of live events, in order.
        ScanBus.drainPending().forEach { model.onScan(it.code) }
        ScanBus.events.collect { model.onScan(it.code) }
    }

    // Завершение, когда viewmodel выставил finish.
    LaunchedEffect(s.finish) {
        if (s.finish) {
            model.finished()
            onClose()
        }
    }

    FoundHereHost(s, fhActions)
}
