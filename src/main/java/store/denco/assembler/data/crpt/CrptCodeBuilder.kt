package store.denco.assembler.data.crpt

import store.denco.assembler.R
import store.denco.assembler.util.nonAsciiReason
import store.denco.assembler.util.trimScan

/**
 * Собирает сырое значение (`01<gtin>21<serial>`) из частей, введённых оператором.
 *
 * GTIN — ровно 14 цифр (совпадает с [CrptCodeParser]).
 * Серийный непустой и длиной <= [SERIAL_MAX]. Все части должны быть только ASCII.
 */
object CrptCodeBuilder {
    /**
     * The limit is also passed as the argument for the %d in the too-long message.
     */
    private const val SERIAL_MAX = 20

    /** [extras] — доп. AI после серийного; добавляются через разделитель GS. Пустые пропускаются. */
    fun build(gtin: String, serial: String, extras: List<String> = emptyList()): CrptBuildResult {
        val trimmedGtin = gtin.trimScan()
        val trimmedSerial = serial.trimScan()
        // Extras that are blank after trimming are dropped, so no empty GS segments appear.
        val extraParts = extras.map { it.trimScan() }.filter { it.isNotBlank() }

        // Сначала проверяем все части на не-ASCII символы.
        (listOf(trimmedGtin, trimmedSerial) + extraParts).firstNotNullOfOrNull { it.nonAsciiReason() }
            ?.let { return CrptBuildResult.Failure(it) }

        // GTIN: все 14 — цифры; прочее ('abc', '12345678901234a') не собирается.
        if (trimmedGtin.length != 14 || !trimmedGtin.all { it.isDigit() }) {
            return CrptBuildResult.Failure(R.string.crpt_build_gtin_invalid)
        }
        if (trimmedSerial.isEmpty()) return CrptBuildResult.Failure(R.string.crpt_build_serial_empty)
        if (trimmedSerial.length > SERIAL_MAX) {
            return CrptBuildResult.Failure(R.string.crpt_build_serial_too_long, SERIAL_MAX)
        }
        // 01<gtin> 21<serial>, затем доп. AI'ы через разделитель GS.
        val payload = buildString {
            // No GS is needed after the GTIN because AI 01 is always exactly 14 digits.
            append("01").append(trimmedGtin).append("21").append(trimmedSerial)
            if (extraParts.isNotEmpty()) {
                // GS ends the variable-length serial. Without it the parser would read the extras
                // as part of the serial.
                append('\u001D')
                append(extraParts.joinToString("\u001D"))
            }
        }
        return CrptBuildResult.Success(payload)
    }
}
