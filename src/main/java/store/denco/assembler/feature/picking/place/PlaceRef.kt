package store.denco.assembler.feature.picking.place

/**
 * A line reference as the operator gave it: a [code], optionally tied to a
 * storage [locationId] or to a handling unit ([handlingUnitId] set).
 */
data class PlaceRef(
    val code: String,
    val locationId: String? = null,
    /** Handling-unit id, from a handling-unit scan; [code] is then the HU's barcode. */
    val handlingUnitId: String? = null,
)
