package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBanner
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

private const val SKELETON_ROWS = 3

private const val CROSSED_ALPHA = 0.5f

private const val PALLET_CODE = 14

private const val PRELOAD = 4

private const val THUMBS = 3

private val PLACE_CODE: TextStyle = RzText.cd.copy(fontSize = 20.sp, fontWeight = FontWeight.W700)

/** Вкладка «Места»: список мест, скелетоны, пустые/ошибочные состояния,
 *  баннеры (undo / ошибка очистки / не найдено при сканировании) и offline-плашка поверх. */
@Composable
internal fun PlacesBody(ui: RzUi, a: RzActions, listState: LazyListState, modifier: Modifier = Modifier) {
    val spots = ui.spots; val queue = ui.queue
    val palette = rzPalette(); val dev = rzDev()
    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            val data = spots.data
            when {
                // The skeleton appears only on the first load. A reload with data keeps the list
                // and shows the top progress bar.
                spots.loading && data == null -> PlacesSkeleton(dev.pad)
                // The full-screen error shows only when no data has loaded yet. A failed refresh
                // over existing data keeps the list and shows the offline plate instead.
                data == null && spots.failure != null -> QueueError(spots.failure, a.retrySpots)
                data != null -> {
                    // A queue counts as empty only when it has no lines, no lines without a place,
                    // and no active filters. Filtered-out results keep the strip, so the filters
                    // can be cleared.
                    val queueEmpty = data.counters.lines == 0 && data.counters.noPlaceLines == 0 && queue.activeFilters == 0
                    if (!queueEmpty) RzFilterStrip(filterModel(ui, isPlaces = true), a)
                    // The weight gives the list the height left below the filter strip.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        when {
                            queueEmpty -> QueueEmpty(a)
                            spots.items.isEmpty() -> PlacesEmptyFiltered(queue, data, a)
                            else -> PlacesList(spots, queue, a, listState, dev.pad)
                        }
                        if (spots.loading) {
                            LinearProgressIndicator(Modifier.fillMaxWidth().height(Rz.progressH).align(Alignment.TopCenter), color = palette.acc, trackColor = Color.Transparent)
                        }
                    }
                }
            }
        }
        when {
            // Undo of the crossed-out place.
            spots.undo != null -> RzBanner(
                text = stringResource(R.string.rz_crossed_done, spots.undo.code),
                actionLabel = stringResource(R.string.remove_return),
                onAction = a.undoSpotEmpty,
            )
            // Only one banner shows at a time, in priority order: undo, then clear failure, then
            // scan miss.
            spots.emptyFailure != null -> RzBanner(
                text = stringResource(R.string.rz_empty_failed),
                actionLabel = stringResource(R.string.action_retry),
                onAction = a.retrySpotEmpty,
            )
            spots.scanMiss != null -> RzBanner(
                text = stringResource(R.string.rz_scan_miss, spots.scanMiss),
                actionLabel = null,
                onAction = {},
                icon = Icons.Outlined.WarningAmber,
            )
            else -> if (spots.failure != null && spots.data != null) {
                // This is reached only when no banner is showing, so stale data with a failed
                // refresh never overlaps a banner.
                OfflinePlate(spots.okAtMs, onRetry = a.retrySpots, modifier = Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}
