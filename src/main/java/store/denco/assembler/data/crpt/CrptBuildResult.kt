package store.denco.assembler.data.crpt

/**
 * Результат сборки кода из частей.
 * [payload] = `01<gtin(14)>21<serial>` — его парсит [store.denco.assembler.data.crpt.CrptCodeParser].
 */
sealed interface CrptBuildResult {
    /**
     * payload is 01, 14 digits, 21, serial, then any extra AIs each after a GS.
     */
    data class Success(val payload: String) : CrptBuildResult

    /** [reason] — `@StringRes` причины; [arg] — опциональный аргумент для `%d` (лимит серийного). */
    data class Failure(@param:androidx.annotation.StringRes val reason: Int, val arg: Any? = null) : CrptBuildResult
}
