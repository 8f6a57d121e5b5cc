package store.denco.assembler.feature.picking

import java.util.UUID
import kotlinx.serialization.Serializable
import store.denco.assembler.data.scan.ScanOrigin

/**
 * Операция подтверждения по строке сборки. [clientOpId] — идентификатор операции,
 * по умолчанию случайный UUID; [coveredLineIds] по умолчанию содержит только [lineId].
 */
@Serializable
data class PickConfirmOp(
    val lineId: String,
    val qtyPicked: Int,
    val via: ScanOrigin,
    val outcome: String = "picked",
    val clientOpId: String = UUID.randomUUID().toString(),
    val coveredLineIds: List<String> = listOf(lineId),
    /** Отсканированный код (если скан). */
    val scannedCode: String? = null,
    /** Код ячейки. */
    val placeCode: String? = null,
    /** Проверка недоступна. */
    val verificationUnavailable: Boolean = false,
    val placeLocationId: String? = null,
    val placeHandlingUnitId: String? = null,
    val placeEntry: String? = null,
    /** Код тары. */
    val cartCode: String? = null,
)
