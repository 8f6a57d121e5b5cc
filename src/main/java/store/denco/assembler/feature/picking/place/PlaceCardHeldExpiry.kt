package store.denco.assembler.feature.picking.place

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Убрать свежие хиты из [held] через [holdMs]. */
internal suspend fun expireHeld(
    holdMs: Long,
    fresh: Set<String>,
    held: MutableState<Set<String>>,
) {
    delay(holdMs)
    // Removes only these codes. Other codes held in the meantime stay.
    held.value -= fresh
}
