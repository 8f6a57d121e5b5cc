package store.denco.assembler.feature.wms.inventory

/**
 * Шторки раздела «Проверка»; state == null — закрыта.
 */
sealed interface InvSheet {
    /** Клавиатура для строки с ключом [key]. */
    data class Keypad(val key: String) : InvSheet

    /** Новый раунд; [number] — необязательный номер. */
    data class Round(val number: String?) : InvSheet

    /** Ручной ввод, когда этикетки нет. */
    data object NoLabel : InvSheet

    /** Выбор причины для строки [lineId] и действия [action]. */
    data class Reason(val lineId: String, val action: String) : InvSheet

    /** Непосчитанные строки. */
    data class Uncounted(val rows: List<InvRow>) : InvSheet

    /** Неподходящий код [code] с причиной [kind]. */
    data class Wrong(val kind: InvWrong, val code: String) : InvSheet
}
