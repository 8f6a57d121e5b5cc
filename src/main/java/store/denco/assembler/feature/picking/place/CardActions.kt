package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.placecard.Crumb

/**
 * All interaction callbacks the card needs, grouped in one object.
 */
class CardActions(
    val onRowTap: (String) -> Unit,
    val onSelectBox: (PlaceNodeDto) -> Unit,
    val onOpenChild: (PlaceNodeDto) -> Unit,
    val onCrumb: (Crumb) -> Unit,
    val onReload: () -> Unit,
    val onUndo: (String) -> Unit = {},
    val onTakeRest: (String) -> Unit = {},
    val onTakeAll: () -> Unit = {},
    val onAutoAdvanceBox: (String) -> Unit = {},
    val onNotFound: (String) -> Unit = {},
    /** Suspect/quarantine callbacks. */
    val suspect: SuspectActions = SuspectActions(),
)
