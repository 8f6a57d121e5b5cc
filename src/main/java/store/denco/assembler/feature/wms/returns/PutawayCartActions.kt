package store.denco.assembler.feature.wms.returns

import store.denco.assembler.data.wms.ReturnCardDto

/**
 * Связывает методы VM в набор колбэков [PutawayActions]. Выход только ставит флаг VM: экран
 * закрывает [onClose] маршрута, когда флаг поднят, — так экран закрывается один раз.
 */
fun PutawayCartViewModel.actions(@Suppress("UNUSED_PARAMETER") onClose: () -> Unit): PutawayActions = PutawayActions(
    back = ::back,
    exit = ::exit,
    retry = ::retry,
    openCart = ::openCart,
    pick = ::pick,
    putHere = ::putHere,
    confirmMismatch = ::confirmMismatch,
    dismissMismatch = ::dismissMismatch,
    askMissing = ::askMissing,
    confirmMissing = ::confirmMissing,
    dismissMissing = ::dismissMissing,
    confirmForeign = ::confirmForeign,
    dismissForeign = ::dismissForeign,
    dismissNote = ::dismissNote,
    toggleDone = ::toggleDone,
    nextCart = ::loadCarts,
    chooseWarehouse = ::chooseWarehouse,
    askMissingFirst = ::askMissingFirst,
    closeCart = ::askClose,
    confirmClose = ::confirmClose,
    dismissClose = ::dismissClose,
    reprint = ::reprint,
    printSticker = ::printSticker,
    putSuggested = ::putSuggested,
    again = ::again,
)
