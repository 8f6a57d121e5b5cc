/*
 * Turns a scan lookup result into one of a fixed set of scan kinds, matching the lookup's kind
 * string exactly against known lowercase values.
 */
package store.denco.assembler.feature.inspector

import store.denco.assembler.data.net.dto.ScanLookupDto

/**
 * Вид разобранного скана по [ScanLookupDto.kind]. Неизвестный kind даёт Sku, если
 * [ScanLookupDto.found], иначе Unknown.
 */
enum class InspectorKind {
    Sku,
    Location,
    Node,
    HandlingUnit,
    SupplierBox,
    Crpt,
    Order,
    Ambiguous,
    Unknown,
    ;

    companion object {
        /**
         * The explicit "unknown" branch wins over the fallback, so kind "unknown" with found true
         * still gives Unknown, while an unlisted kind such as "pallet" with found true gives Sku.
         */
        fun of(dto: ScanLookupDto): InspectorKind =
            when (dto.kind) {
                "sku" -> Sku
                "location" -> Location
                "node" -> Node
                "handling_unit" -> HandlingUnit
                "supplier_box" -> SupplierBox
                "crpt" -> Crpt
                "order" -> Order
                "ambiguous" -> Ambiguous
                "unknown" -> Unknown
                else -> if (dto.found) Sku else Unknown
            }
    }
}
