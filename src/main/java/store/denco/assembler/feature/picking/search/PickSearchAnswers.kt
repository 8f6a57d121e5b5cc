package store.denco.assembler.feature.picking.search

import store.denco.assembler.data.net.dto.ScanLookupDto

private const val RECOMMEND_TAKE = "take"

private const val RECOMMEND_UNKNOWN = "unknown_barcode"

private const val RECOMMEND_RELOCATE = "take_and_relocate"

private const val SCOPE_CLIENT = "client"

/**
 * Maps the scan lookup into the answer the search screen shows. The answer follows the recommendation, not the raw balance.
 * In [notFoundMode] a relocate answer targets the first listed cell and carries the search history.
 */
fun ScanLookupDto.toAnswer(
    code: String,
    standingLocationId: String?,
    standingCode: String?,
    notFoundMode: Boolean = false,
): PickSearchAnswer {
    // A missing or blank product name falls back to the scanned code.
    val name = productName?.takeIf(String::isNotBlank) ?: code
    // Only the first demand line counts; a blank line id means no demand.
    val demandLine = demand.firstOrNull()?.takeIf { it.lineId.isNotBlank() }
    val belongs = recommendation == RECOMMEND_RELOCATE
    val cellAnswers = this.searchCells(notFoundMode)
    val history = if (notFoundMode) this.searchHistory() else emptyList()
    val toCode = if (belongs) {
        // In notFoundMode the target is the first cell as listed. Otherwise it is the
        // largest-balance cell other than the standing one, so a relocate never targets where the
        // worker stands.
        if (notFoundMode) cellAnswers.firstOrNull()?.code else listedCode(this, standingCode)
    } else {
        null
    }
    return when {
        // Outside notFoundMode, Elsewhere needs both the standing id and code. If either is
        // missing, or no target cell exists, a relocate falls through to TakeHere.
        demandLine != null && belongs && toCode != null && (notFoundMode || (standingLocationId != null && standingCode != null)) ->
            PickSearchAnswer.Elsewhere(
                skuId.orEmpty(),
                name,
                baseArticle ?: skuCode,
                imageUrl,
                demandLine.lineId,
                demandLine.orderId,
                demandLine.orderNumber,
                demandLine.qtyRequired,
                standingLocationId,
                standingCode,
                null,
                shortfallHint,
                code,
                toCode,
                cellAnswers,
                cellsTotal,
                cellsTruncated,
                history,
            )
        demandLine != null && (recommendation == RECOMMEND_TAKE || belongs) -> PickSearchAnswer.TakeHere(
            skuId = skuId.orEmpty(),
            productName = name,
            article = baseArticle ?: skuCode,
            imageUrl = imageUrl,
            lineId = demandLine.lineId,
            orderId = demandLine.orderId,
            orderNumber = demandLine.orderNumber,
            qty = demandLine.qtyRequired,
            locationId = standingLocationId,
            locationCode = standingCode,
            handlingUnitId = null,
            shortfallHint = shortfallHint,
            barcode = code,
            cells = cellAnswers,
            cellsTotal = cellsTotal,
            cellsTruncated = cellsTruncated,
            history = history,
        )
        // This is reached only without a usable demand line. An unknown barcode or a not-found
        // lookup outranks not-needed.
        recommendation == RECOMMEND_UNKNOWN || !found -> PickSearchAnswer.Unknown(code)
        else -> PickSearchAnswer.NotNeeded(
            productName = name,
            barcode = code,
            ownerName = namedOwner(),
            ownerQty = stock?.here,
        )
    }
}

/** The code of the cell with the largest balance that is neither blank nor the standing cell. */
private fun listedCode(lookup: ScanLookupDto, standingCode: String?): String? =
    lookup.cells.sortedByDescending { it.qtyOnHand }
        .map { it.locationCode }
        .firstOrNull { it.isNotBlank() && !it.equals(standingCode, ignoreCase = true) }

/** The owner a not-needed answer names: none for client-scope lookups, else the name of the one owner when there is exactly one. */
private fun ScanLookupDto.namedOwner(): String? {
    // Client-scope lookups never name an owner, even when there is just one.
    if (visibility?.scopeKind == SCOPE_CLIENT) return null
    return owners.singleOrNull()?.ownerName?.takeIf(String::isNotBlank)
}
