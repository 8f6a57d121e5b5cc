package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceDemandDto

/**
 * One card in the place list, optionally carrying local state
 * ([queuedOffline] / [fromList] / [closedQty]).
 */
data class PlaceRow(
    val itemId: String,
    val skuId: String,
    val skuCode: String,
    val productName: String,
    /** Name of the stock owner. */
    val ownerName: String,
    /** The owner's tenant id; empty when unknown. */
    val ownerTenantId: String = "",
    val barcode: String?,
    val qtyOnHand: Int,
    /** The item's physical container, if known. */
    val boxId: String? = null,
    val demand: PlaceDemandDto?,
    /** Base article the line is linked to, if any. */
    val baseArticle: String? = null,
    /** Model/variant token of the SKU; may be blank. */
    val variantToken: String? = null,
    /** The line's own barcodes. */
    val barcodes: List<String> = emptyList(),
    /** This placeable carries its own barcode. */
    val hasBarcode: Boolean = false,
    /** SKU image URL; null → no image. */
    val imageUrl: String? = null,
    /** Set once the close landed — the accepted qty; 0 = declared absent. */
    val closedQty: Int? = null,
    /** Closed by someone other than this user. */
    val closedByOther: Boolean = false,
    /** Time of a foreign closing, as reported by the server. */
    val closedAt: String? = null,
    /** Surfaced from a list rather than the stock list. */
    val fromList: Boolean = false,
    val queuedOffline: Boolean = false,
) {
    /** Attempted at least once: closed ([closedQty] set) or parked onto the queue. */
    val isAttempted: Boolean get() = closedQty != null || queuedOffline

    /** Closed with less than the demand's required qty. */
    val isShortfall: Boolean get() = closedQty?.let { it < (demand?.qtyRequired ?: it) } ?: false
}
