package store.denco.assembler.feature.picking.place

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/**
 * Live target rects: the card's anchored elements report their root-local bounds here by stable
 * key; the coach looks its step up by key.
 */
class CoachTargets {
    /** key → the anchored element's root-local rect; a state map so reads track. */
    val rects: SnapshotStateMap<String, Rect> = mutableStateMapOf<String, Rect>()
}
