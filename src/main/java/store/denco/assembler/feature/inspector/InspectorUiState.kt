/*
 * Immutable inspector screen state; its getters derive the pass tree, the node at placePath, a
 * non-null lookup and the quantity available now.
 */
package store.denco.assembler.feature.inspector

import store.denco.assembler.data.net.dto.ScanLookupDto

data class InspectorUiState(
    val code: String = "",
    val loading: Boolean = false,
    val lookup: ScanLookupDto? = null,
    val kind: InspectorKind = InspectorKind.Unknown,
    val staleAt: Long? = null,
    val banner: InspectorBanner? = null,
    val busyWrite: Boolean = false,
    val stackDepth: Int = 0,
    val sessionPlaceId: String? = null,
    val sessionPlaceCode: String? = null,
    val placePath: List<String> = emptyList(),
) {
    val pass: PassNode?
        get() {
            val l = lookup ?: return null
            // Only locations, handling units and supplier boxes get a pass; any other kind yields
            // null.
            if (kind != InspectorKind.Location &&
                kind != InspectorKind.HandlingUnit &&
                kind != InspectorKind.SupplierBox
            ) return null
            // The external code is used when present, otherwise the barcode.
            return rootPass(l.place, l.externalCode ?: l.barcode)
        }

    /** Узел, на котором сейчас экран (дерево; placePath — глубина). */
    val passLevel: PassNode?
        get() = pass?.let { passAt(it, placePath) }

    /**
     * Falls back to a lookup built from the entered code alone.
     */
    val lookupOrEmpty: ScanLookupDto
        get() = lookup ?: ScanLookupDto(code)

    val availableNow: Int?
        get() {
            val l = lookup ?: return null
            val s = l.stock ?: return null
            val r = l.reserve ?: return null
            // Stock total minus live reserve, e.g. 10 minus 3 gives 7; null if lookup, stock or
            // reserve is missing.
            return s.total - r.live
        }
}
