/*
 * Builds SKU display data and moves a StockScanState through mode switches, client changes and
 * commits. The state helpers return copies with the fields tied to that change cleared.
 * afterCommit stores the commit and its time.
 */
package store.denco.assembler.feature.wms.stock

internal fun identityOf(
    skuCode: String,
    name: String?,
    variantToken: String?,
    baseArticle: String?,
    scannedBarcode: String? = null,
    imageUrl: String? = null,
    place: String? = null,
    quantity: Int? = null,
    twins: Boolean = false,
): SkuIdentityData {
    // A blank variant falls back to the SKU code, and the article is dropped when it equals the
    // variant, so variant "A1" with article "A1" gives a null article.
    val variant = variantToken.orNullIfBlank() ?: skuCode
    return SkuIdentityData(
        variant = variant,
        name = name.orNullIfBlank() ?: skuCode,
        article = baseArticle.orNullIfBlank()?.takeIf { it != variant },
        scannedBarcode = scannedBarcode.orNullIfBlank(),
        imageUrl = imageUrl.orNullIfBlank(),
        place = place.orNullIfBlank(),
        quantity = quantity,
        twins = twins,
    )
}

private fun String?.orNullIfBlank(): String? = this?.takeIf { it.isNotBlank() }

/**
 * " Cap" and "cap" both normalize to "cap", so the result is {"cap"}; hasTwin applies the same
 * trim and lowercase.
 */
internal fun twinsByName(names: List<String>): Set<String> =
    names.map { it.trim().lowercase() }.groupingBy { it }.eachCount().filterValues { it > 1 }.keys

internal fun Set<String>.hasTwin(name: String): Boolean = name.trim().lowercase() in this

internal fun StockScanState.withMode(next: PlacementMode): StockScanState {
    // Switching to the same mode returns the state unchanged.
    if (next == mode) return this
    return copy(
        mode = next,
        skuCode = null,
        typedQuantity = null,
        // The unit code only carries over between the non-shelf modes.
        unitCode = if (next == PlacementMode.SHELF || mode == PlacementMode.SHELF) null else unitCode,
        locationCode = null,
        openCell = null,
    )
}

/**
 * The SKU and typed quantity are kept, but the location and open cell are dropped.
 */
internal fun StockScanState.withQuantityMode(next: QuantityMode): StockScanState = copy(
    quantityMode = next,
    locationCode = null,
    openCell = null,
)

/**
 * The last commit's time is reset to 0, and mode and quantity mode are kept.
 */
internal fun StockScanState.afterClientChange(): StockScanState = copy(
    skuCode = null,
    typedQuantity = null,
    unitCode = null,
    locationCode = null,
    lastCommit = null,
    lastCommitAtMillis = 0L,
    openCell = null,
)

/**
 * A typed null becomes 1, and 0 or -3 are raised to 1.
 */
internal fun StockScanState.quantity(): Int =
    if (quantityMode == QuantityMode.ONE_TAP) 1 else (typedQuantity ?: 1).coerceAtLeast(1)

/**
 * After every branch, the location is cleared and the commit is recorded with nowMillis.
 */
internal fun StockScanState.afterCommit(commit: StockCommit, nowMillis: Long): StockScanState = when (mode) {
    // An OpenCell is kept only in ONE_TAP for a Place that has a location.
    PlacementMode.SHELF -> copy(
        skuCode = null,
        typedQuantity = null,
        openCell = (commit as? StockCommit.Place)
            ?.takeIf { quantityMode == QuantityMode.ONE_TAP }
            ?.let { place -> place.locationCode?.let { OpenCell(locationCode = it, skuCode = place.skuCode) } },
    )
    // The typed quantity and unit code carry over to the next item.
    PlacementMode.CONTAINER -> copy(
        skuCode = null,
    )
    PlacementMode.MOVE_UNIT -> copy(
        skuCode = null,
        typedQuantity = null,
        unitCode = null,
    )
}.copy(
    locationCode = null,
    lastCommit = commit,
    lastCommitAtMillis = nowMillis,
)
