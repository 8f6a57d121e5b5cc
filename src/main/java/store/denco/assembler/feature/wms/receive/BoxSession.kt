package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ReceiptBoxOut

/** Коробки приёмки [boxes] с границами [from] и [to]. */
internal data class BoxSession(val from: Long, val to: Long, val boxes: List<ReceiptBoxOut>)
