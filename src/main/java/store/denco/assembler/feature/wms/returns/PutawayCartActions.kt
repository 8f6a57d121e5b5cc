package store.denco.assembler.feature.wms.returns

import store.denco.assembler.data.wms.ReturnCardDto

/** Связывает методы VM в набор колбэков [PutawayActions]. */
fun PutawayCartViewModel.actions(onClose: () -> Unit): PutawayActions = PutawayActions(
    retreat = ::back,
    goBack = { exit(); onClose() },
    clearError = ::retry,
    onCartFieldChange = ::openCart,
    onSku = ::pick,
    onCell = ::putHere,
    confirmMismatch = ::confirmMismatch,
    dismissMismatch = ::dismissMismatch,
    reportMissing = ::askMissing,
    confirmMissing = ::confirmMissing,
    dismissMissing = ::dismissMissing,
    confirmForeign = ::confirmForeign,
    dismissForeign = ::dismissForeign,
    dismissNote = ::dismissNote,
    onRow = ::toggleDone,
    loadCarts = ::loadCarts,
    chooseWarehouse = ::chooseWarehouse,
    missingBeforePutaway = ::askMissingFirst,
    requestClose = ::askClose,
    confirmClose = ::confirmClose,
    dismissClose = ::dismissClose,
    reprint = ::reprint,
    printSticker = ::printSticker,
    putSuggested = ::putSuggested,
    nextItem = ::again,
)
