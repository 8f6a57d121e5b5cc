package store.denco.assembler.ui.component

/** Действие состояния экрана: подпись кнопки и её обработчик. */
data class ScreenAction(
    val label: String,
    val onClick: () -> Unit,
)

/**
 * Что рисует [ScreenScaffold] в контент-слоте: ровно один вариант.
 *
 * [Content] — сам экран; [Loading] — скелет; [Empty] и [Error] — заголовок, пояснение
 * и необязательное действие.
 */
sealed interface ScreenState {
    data object Content : ScreenState

    data object Loading : ScreenState

    data class Empty(
        val title: String,
        val detail: String,
        val action: ScreenAction? = null,
    ) : ScreenState

    data class Error(
        val title: String,
        val detail: String,
        val action: ScreenAction? = null,
    ) : ScreenState
}
