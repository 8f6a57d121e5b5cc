package store.denco.assembler.feature.picking

import store.denco.assembler.data.net.dto.PickPlaceRef
import store.denco.assembler.data.scan.ScanOrigin

/**
 * Every scan result is exactly one of these. Because the interface is sealed, an exhaustive when
 * over it stops compiling once a variant is added. PlaceOther wraps a complete PlaceOk as its
 * offer instead of repeating those fields. Ignored carries no data, so nothing about the dropped
 * scan survives.
 */
sealed interface PickOutcome {
    // a code we couldn't resolve
    data class Unknown(val message: String) : PickOutcome

    // this scan is already taken
    data class AlreadyPicked(val rowIndex: Int, val message: String) : PickOutcome

    // good scan — one or more records to confirm, maybe jump the cursor
    data class Hit(
        val rowIndex: Int,
        val ops: List<PickConfirmOp>,
        val jumpIndex: Int? = null,
        val crpt: Boolean = false,
        // stay on this row instead of hopping to the next
        val keepCursor: Boolean = false
    ) : PickOutcome

    // placement scan accepted for this row
    data class PlaceOk(
        val rowIndex: Int,
        val ops: List<PickConfirmOp> = emptyList(),
        val repeat: Boolean = false,
        // how the placement was entered
        val entry: ScanOrigin = ScanOrigin.Scan,
        val taken: PickPlaceRef? = null
    ) : PickOutcome

    // a placement scan on a row whose lead points elsewhere
    data class PlaceWrong(
        val rowIndex: Int,
        val scanned: String,
        val elsewhereIndex: Int? = null
    ) : PickOutcome

    // a placement no row points at
    data class PlaceUnknown(
        val rowIndex: Int,
        val scanned: String,
        val origin: ScanOrigin
    ) : PickOutcome

    // a placement belonging to another row — offer to take it
    data class PlaceOther(
        val offer: PlaceOk,
        val scanned: String,
        val fromIndex: Int? = null
    ) : PickOutcome

    // a no-operation — drop the scan
    data object Ignored : PickOutcome
}
