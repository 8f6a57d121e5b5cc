/*
 * Holds one cached composable lambda for an empty column-scoped card body, which the Compose
 * runtime calls with a composer and a change mask. It either runs its empty body, wrapped in trace
 * events when tracing is on, or skips its group.
 */
@file:OptIn(InternalComposeApi::class)

package store.denco.assembler.feature.remark

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal object ComposableSingletonsRemarkStatusHeroKt {
    /** Пустое содержимое карточки. */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$305642190`: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(
        305642190,
        false
    ) { _: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C:RemarkStatusHero.kt#3j33zs")
        // Runs unless the masked flags equal 16: changed = 16 gives 16 and 17 = 16, so false, and
        // the composer may skip, while changed = 0 gives true.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    305642190,
                    changed,
                    -1,
                    "store.denco.assembler.feature.remark.ComposableSingletons\$RemarkStatusHeroKt.lambda\$305642190.<anonymous> (RemarkStatusHero.kt:160)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // A skipped call must still move past its group so the composition stays aligned.
            composer.skipToGroupEnd()
        }
        Unit
    } as Function3<ColumnScope, Composer, Int, Unit>
}
