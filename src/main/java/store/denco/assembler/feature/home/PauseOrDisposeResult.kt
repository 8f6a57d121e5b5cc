package store.denco.assembler.feature.home

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/** Результат эффекта resume/pause, ничего не делающий при паузе или уходе. */
private class PauseOrDisposeResult(
    scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Empty body: pausing or leaving the composition runs no cleanup at all.
     */
    override fun runPauseOrOnDisposeEffect() {
    }
}
