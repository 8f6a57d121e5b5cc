/*
 * Holds the resume-pause effect scope and supplies the callback that runs when the lifecycle
 * pauses or the composable leaves.
 */
package store.denco.assembler.feature.wms.receive

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/** Эффект при паузе или уходе экрана; ничего не делает. */

class PauseOrDisposeEffectResult(private val scope: LifecycleResumePauseEffectScope):
    LifecyclePauseOrDisposeEffectResult {
    /**
     * Only casts the scope to LifecycleOwner, and any other scope type throws ClassCastException.
     */
    override fun runPauseOrOnDisposeEffect() {
        val owner = this.scope as LifecycleOwner
    }
}
