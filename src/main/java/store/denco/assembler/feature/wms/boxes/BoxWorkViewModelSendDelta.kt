package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.wms.BoxDeltaRequest
import store.denco.assembler.data.wms.WmsResult

/**
 * send()의 delta 전송 단계 — 현재 공급건의 [hu]에 대한 [body]를 [opId]로 서버에 보낸다.
 */
internal suspend fun sendDelta(model: BoxWorkViewModel, hu: String, body: BoxDeltaRequest, opId: String): WmsResult = model.repository.delta(model.supplyId, hu, body, opId)
