package store.denco.assembler.data.wms

/** Submits a count for the hunt task [taskId]. */
suspend fun WmsRepository.huntCount(taskId: String, request: HuntCountRequest): WmsResult =
    call({ wmsApi.huntCount(taskId, request) }) { WmsResult.HuntCounted(it) }
