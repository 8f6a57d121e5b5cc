/*
 * Held in an object property, the lambda is created once and reused by every item call that passes
 * it.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * `ListEndItem()` content lambda for the walk list's `LazyColumn`.
 */
internal object PickingWalkListLambdas {
    val listEndLambda: @Composable LazyItemScope.() -> Unit = { ListEndItem() }
}
