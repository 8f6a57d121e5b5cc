package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.offline.StockOperation

/** Records the operation in the shift log. */
internal suspend fun ReceiveWorkViewModel.addShiftLog(record: StockOperation) {
    shiftLog.add(record)
}
