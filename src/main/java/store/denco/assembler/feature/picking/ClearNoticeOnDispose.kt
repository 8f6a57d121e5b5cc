/*
 * Calls viewModel.clearNotice() when Compose disposes the effect, such as on leaving composition.
 */
package store.denco.assembler.feature.picking

import androidx.compose.runtime.DisposableEffectResult

class ClearNoticeOnDispose(private val viewModel: PickingViewModel) : DisposableEffectResult {
    override fun dispose() = viewModel.clearNotice()
}
