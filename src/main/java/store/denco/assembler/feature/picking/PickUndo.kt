package store.denco.assembler.feature.picking

/**
 * One reversible line action, kept so it can be undone.
 *
 * [rowIndex] pins the line; [carried] is whether it was added to the cart; [closed] marks a
 * short-close; [label] is the text shown for the action.
 */
data class PickUndo(
    val rowIndex: Int,
    val carried: Boolean,
    val closed: Boolean = false,
    val label: String = "",
)
