package store.denco.assembler.feature.wms.hunt

/**
 * Действия hunt-потока. По умолчанию все действия пустые.
 */
class HuntActions(
    val exit: () -> Unit = {},
    val retryEntry: () -> Unit = {},
    val start: () -> Unit = {},
    val interrupt: () -> Unit = {},
    val confirmPlace: () -> Unit = {},
    val goThere: () -> Unit = {},
    val countHere: () -> Unit = {},
    val digit: (Char) -> Unit = {},
    val backspace: () -> Unit = {},
    val empty: () -> Unit = {},
    val advance: () -> Unit = {},
    val nextPlace: () -> Unit = {},
    val openSkip: () -> Unit = {},
    val closeSkip: () -> Unit = {},
    val skip: (String) -> Unit = {},
    val backToTask: () -> Unit = {},
)
