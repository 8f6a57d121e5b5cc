/*
 * Holds a place code with optional location, handling-unit and rack-barcode identifiers.
 */
package store.denco.assembler.feature.picking.place

internal data class PlaceLevel(
    val locationId: String?,
    val handlingUnitId: String?,
    val code: String,
    val rackBarcode: String? = null,
)
