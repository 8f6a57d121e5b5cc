package store.denco.assembler.feature.wms.boxes

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref
import store.denco.assembler.data.outbox.BoxDeltaOp
import store.denco.assembler.data.outbox.OutboxRow

/**
 * load()의 Flow 수집자 — 아웃박스 행에서 박스 delta를 추려 대기 목록을 갱신하고,
 * 이 공급건의 needsAttention(거절) 건수가 늘면 새로고침한다.
 */
internal class BoxWorkViewModelLoadCollector(
    private val model: BoxWorkViewModel,
    private val refused: Ref.IntRef,
) : FlowCollector<List<OutboxRow>> {

    override suspend fun emit(value: List<OutboxRow>) {
        val rows = value
        val triples = rows.mapNotNull {
            val op = model.outbox.decode(it)
            if (op is BoxDeltaOp) Triple(op, it.needsAttention, Unit) else null
        }
        model.pending = pendingBoxDeltas(triples, model.supplyId)
        model._ui.update { s -> s.copy(queued = model.pending.size) }

        // Only refused deltas of this supply are counted, so refusals for other supplies never
        // trigger a refresh here.
        val now = triples.count { (op, needsAttention, _) -> needsAttention && op.supplyId == model.supplyId }
        // 동기화가 새로 거절된 게 있으면 서버 상태로 다시 불러온다.
        if (now > refused.element) {
            model.refresh(true)
        }
        // Saved even when the count drops, so a later rise (for example 2 → 0 → 1) triggers a
        // refresh again.
        refused.element = now
    }
}
