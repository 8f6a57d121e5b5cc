/*
 * Pause-or-dispose result whose effect only assigns the scope to a local LifecycleOwner, so
 * pausing or leaving composition changes nothing.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/** Пустой `onPauseOrDispose {}`: при паузе ничего не делается. */
class InventoryRouteOnPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        val owner: LifecycleOwner = scope
    }
}
