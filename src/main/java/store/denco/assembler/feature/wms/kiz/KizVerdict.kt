package store.denco.assembler.feature.wms.kiz

import store.denco.assembler.R

/** Результат проверки кода: заголовок и необязательная подсказка ([hint] = null — без подсказки). */
internal enum class KizVerdict(val title: Int, val hint: Int?) {
    Ok(R.string.kiz_ok, null),
    WrongItem(R.string.kiz_wrong_item, R.string.kiz_wrong_item_hint),
    Foreign(R.string.kiz_foreign, R.string.kiz_foreign_hint),
    Spoiled(R.string.kiz_spoiled, R.string.kiz_spoiled_hint),
    /**
     * Repeat is the only warning, and it also counts as an error.
     */
    Repeat(R.string.kiz_repeat, R.string.kiz_repeat_hint),
    /**
     * Any unrecognised result string maps here. It has no hint but still counts as an error.
     */
    Unknown(R.string.kiz_unknown, null);

    /** Всё, кроме [Ok]. */
    val isError: Boolean get() = this != Ok

    /** Код повторный. */
    val isWarning: Boolean get() = this == Repeat
}
