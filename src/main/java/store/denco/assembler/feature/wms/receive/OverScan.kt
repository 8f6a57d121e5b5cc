package store.denco.assembler.feature.wms.receive

import java.util.UUID

/** One over-receipt being handled through its stages (ASK → PAD → SENT). */
data class OverScan(
    val skuId: String,
    val name: String,
    val containerId: String,
    val containerCode: String,
    val thisScan: Int,
    val expected: Int,
    val received: Int,
    val stage: OverStage = OverStage.ASK,
    val discrepancyId: String? = null,
    val max: Int = 0,
    val actual: Int? = null,
    /** Random key, generated when none is given. */
    val key: String = UUID.randomUUID().toString(),
    val busy: Boolean = false,
    val error: String? = null,
    val reviewed: Boolean = false,
) {
    /**
     * Positive when more arrived than expected, e.g. received 12, expected 10 gives 2; negative if
     * under-received.
     */
    val extra: Int get() = received - expected
    /**
     * Zero until actual is set; e.g. max 5, actual 3 gives 2.
     */
    val remove: Int get() = if (actual != null) max - actual else 0
}
