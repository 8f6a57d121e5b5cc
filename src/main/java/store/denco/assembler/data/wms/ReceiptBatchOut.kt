package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Один батч приёмки. */
@Serializable
data class ReceiptBatchOut(
    @SerialName("batch_key")    val batchKey: String,
    @SerialName("performed_by") val performedBy: Int,
    @SerialName("performed_by_name") val performedByName: String? = null,
    @SerialName("owner_tenant_id")   val ownerTenantId: String? = null,
    @SerialName("owner_name")        val ownerName: String? = null,
    @SerialName("started_at")   val startedAt: String,
    @SerialName("ended_at")     val endedAt: String,
    val lines: Int,
    val qty: Int,
    val cells: Int,
    @SerialName("can_remove_lines") val canRemoveLines: Int,
    @SerialName("can_remove_qty")   val canRemoveQty: Int,
    @SerialName("can_storno")       val canStorno: Boolean,
    val skipped: Map<String, SkippedBucket> = emptyMap(),
)
