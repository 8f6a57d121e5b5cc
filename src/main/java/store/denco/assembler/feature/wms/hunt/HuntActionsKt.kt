@file:JvmName("HuntActionsKt")

package store.denco.assembler.feature.wms.hunt

/** Действия экрана Hunt поверх [HuntViewModel]; выход = выход из модели и закрытие экрана. */
fun HuntViewModel.actions(onClose: () -> Unit): HuntActions = HuntActions(
    exit = {
        exit()
        onClose()
    },
    retryEntry = ::loadEntry,
    start = ::start,
    interrupt = ::interrupt,
    confirmPlace = ::confirmPlace,
    goThere = ::goThere,
    countHere = ::countHere,
    digit = ::digit,
    backspace = ::backspace,
    empty = ::empty,
    advance = ::advance,
    nextPlace = ::nextPlace,
    openSkip = ::openSkip,
    closeSkip = ::closeSkip,
    skip = ::skip,
    backToTask = ::backToTask,
)
