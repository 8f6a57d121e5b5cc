package store.denco.assembler.data.scan

import store.denco.assembler.data.error.OperatorError

/**
 * Вердикт маршрутизации скана. Отказ несёт уже разрешённый [OperatorError]
 * (строится через `markingCodeRefusal`), поэтому data-слою не нужны UI-типы.
 */
sealed interface ScanVerdict {
    /** Пустой скан — не событие, отказ не показывается. */
    data object Ignored : ScanVerdict

    /** Скан пропущен: [kind] — классификация скана, [code] — нормализованный payload. */
    data class Passed(val kind: ScanClass, val code: String) : ScanVerdict

    /** Маркировка там, где она не разрешена: несёт готовые строки отказа для оператора. */
    data class Refused(val error: OperatorError) : ScanVerdict
}
