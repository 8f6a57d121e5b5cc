package store.denco.assembler.feature.picking

import androidx.annotation.StringRes

/**
 * Что показывать вместо кадра: код состояния, заголовок (ресурс или готовый
 * текст) и подзаголовок, каждый со своими аргументами.
 */
data class PickScreenState(
    val id: Id,
    @StringRes val title: Int,
    val titleText: String? = null,
    val titleArgs: List<Any> = emptyList(),
    @StringRes val sub: Int? = null,
    val subArgs: List<Any> = emptyList(),
) {
    /**
     * Equality also compares texts and args, so two states with the same Id can still differ.
     */
    enum class Id {
        Loading,
        EmptyScope,
        EmptyAll,
        OffShelfOnly,
        Working,
        NothingLeft,
        NetList,
        NoBinding,
        ManyBinding,
        Busy,
    }
}
