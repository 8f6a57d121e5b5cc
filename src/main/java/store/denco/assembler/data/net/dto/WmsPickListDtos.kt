/*
 * Derives a pick line's remaining quantity, never below zero, and a row's granularity from raw DTO
 * fields.
 */
package store.denco.assembler.data.net.dto

import kotlin.ranges.coerceAtLeast

/** Остаток строки к набору. */
fun MobilePickLineDto.remainingOrDefault(): Int = (quantity - qtyDraft).coerceAtLeast(0)

/**
 * Matching ignores case; any unknown string maps to None.
 */
fun MobilePickRowDto.granularityOf(): PickGranularity = when (granularity.lowercase()) {
    "supplier" -> PickGranularity.Supplier
    "bin" -> PickGranularity.Bin
    "zone" -> PickGranularity.Zone
    else -> PickGranularity.None
}
