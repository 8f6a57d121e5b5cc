package store.denco.assembler.data.crpt

/**
 * Ошибка разбора кода маркировки «Честного ЗНАКа».
 */
sealed interface CrptParseError {
    /** Формат не поддерживается (нет AI 01/21 или GTIN не из 14 цифр). */
    data object InvalidFormat : CrptParseError
}
