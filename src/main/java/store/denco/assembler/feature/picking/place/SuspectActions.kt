package store.denco.assembler.feature.picking.place

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/** The slot handlers for the suspect cards, from the screen down to the slot. [onLessStep]+[onLessBack]+[onLessCommit] -- the Picker flow. */
class SuspectActions(
    val onOpen: (String) -> Unit = {},
    val onYes: (String) -> Unit = {},
    val onNo: (String) -> Unit = {},
    val onLess: (String) -> Unit = {},
    val onLessStep: (id: String, delta: Int) -> Unit = { _, _ -> },
    val onLessBack: (String) -> Unit = {},
    val onLessCommit: (String) -> Unit = {},
    val onSkip: (String) -> Unit = {},
    val onUnskip: () -> Unit = {},
    val onUndo: (String) -> Unit = {},
    val onHold: (id: String, on: Boolean) -> Unit = { _, _ -> },
    val onRetry: (String) -> Unit = {},
    /** Scroll to the top. */
    val scroll: MutableIntState = mutableIntStateOf(0),
)
