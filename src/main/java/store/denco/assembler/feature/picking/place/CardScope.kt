package store.denco.assembler.feature.picking.place

import android.content.Context
import store.denco.assembler.R

/**
 * One scope for the whole card: the context, state, density, actions, hold anchors and derived step
 * the emitters share, plus the running row counter.
 */
class CardScope(
    val context: Context,
    val state: UiState,
    val dense: Boolean,
    val actions: CardActions,
    val hold: CardHold,
    val expanded: String?,
    val positions: HashMap<String, Int>,
    val step: StepSpec,
    val onRow: (PlaceRow) -> Unit,
) {
    /** Row counter shared by the emitters. */
    var n = 0

    /**
     * Resolved from resources on every access rather than cached, so it follows the context's
     * current configuration.
     */
    val pcs: String
        get() = context.getString(R.string.pick_qty_units)
}
