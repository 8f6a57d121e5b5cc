package store.denco.assembler.feature.wms.returns

import store.denco.assembler.data.wms.ReturnCardDto

/** Привязка действий к экрану. */
class PutawayActions(
    val back: () -> Unit = {},
    val exit: () -> Unit = {},
    val retry: () -> Unit = {},
    val openCart: (String) -> Unit = {},
    val pick: (ReturnCardDto) -> Unit = {},
    val putHere: () -> Unit = {},
    val confirmMismatch: () -> Unit = {},
    val dismissMismatch: () -> Unit = {},
    val askMissing: () -> Unit = {},
    val confirmMissing: () -> Unit = {},
    val dismissMissing: () -> Unit = {},
    val confirmForeign: () -> Unit = {},
    val dismissForeign: () -> Unit = {},
    val dismissNote: () -> Unit = {},
    val toggleDone: () -> Unit = {},
    val nextCart: () -> Unit = {},
    val chooseWarehouse: (String) -> Unit = {},
    val askMissingFirst: () -> Unit = {},
    val closeCart: () -> Unit = {},
    val confirmClose: () -> Unit = {},
    val dismissClose: () -> Unit = {},
    val reprint: () -> Unit = {},
    val printSticker: (ReturnCardDto) -> Unit = {},
    val putSuggested: () -> Unit = {},
    val again: () -> Unit = {},
)
