package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Kept as one shared lambda, so the loading slot content stays the same reference.
 */
internal object RozyskTrailJournalSingletons {
    // Placeholder body shown while the journey is loading.
    val journeySkeletonBody: @Composable ColumnScope.() -> Unit = {
        JourneySkeleton()
    }
}
