/*
 * Carries a return grade request and its receipt id as an outbox operation named "return_grade"
 * when serialized.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.ReturnGradeRequest

@Serializable
@SerialName("return_grade")
data class ReturnGradeOp(
    val receiptId: String,
    val request: ReturnGradeRequest,
) : OutboxOp
