package store.denco.assembler.data.offline

import kotlinx.serialization.Serializable

// Складская операция. Обязательны только id, label, quantity и atMillis,
// остальные поля при чтении получают значения по умолчанию.
@Serializable
data class StockOperation(
    val id: String,
    val transactionId: String? = null,
    val label: String,
    val quantity: Int,
    val atMillis: Long,
    val undone: Boolean = false,
    val userKey: String? = null,
    val variant: String? = null,
    val name: String? = null,
    val article: String? = null,
    val scannedCode: String? = null,
    val place: String? = null,
    val ownerLabel: String? = null,
    val suspectedDuplicate: Boolean = false,
    val imageUrl: String? = null,
    val rejected: Boolean = false,
    val skuId: String? = null,
)
