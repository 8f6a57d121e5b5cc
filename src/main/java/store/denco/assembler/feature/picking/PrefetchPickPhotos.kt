/*
 * Asks Coil's shared image loader to fetch the photos of the rows just before and after the active
 * row, so they are already loading when the picker moves.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import androidx.compose.runtime.State
import coil.Coil
import coil.request.ImageRequest
import store.denco.assembler.ui.component.PickPhoto
import store.denco.assembler.ui.component.classifyPhoto

/** Prefetch фото соседних строк подбора (предыдущей и следующей). */
internal suspend fun prefetchPickPhotos(state: State<PickingUiState>, context: Context) {
    // Neighbours outside the list are dropped by getOrNull, for example index -1 when activeIndex
    // is 0, along with rows without imageUrl.
    buildList {
        add(state.value.activeIndex - 1)
        add(state.value.activeIndex + 1)
    }.mapNotNull { state.value.rows.getOrNull(it)?.imageUrl }
        .filter { classifyPhoto(it) == PickPhoto.Ok }
        .forEach { url ->
            Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(url).build())
        }
}
