package store.denco.assembler.feature.picking.cart

import kotlin.text.Regex

/**
 * Parsing of a cart code. The canonical form is `T-05`; codes may be written with a
 * Cyrillic `Т` (`Т-05`), which gets normalized to Latin `T-`.
 */
object CartCode {
    /** `[TТ]-?digits` (case/whitespace insignificant), positive ≤4-digit number. */
    private val CODE_RE = Regex("""^[TТ]-?0*([0-9]{1,4})$""")

    /**
     * Normalizes to the canonical `T-05` (number 01..9999), or null if it does not parse.
     * Accepts Latin `T` / Cyrillic `Т` (both normalize to Latin `T-`): `t5`, `T-05`,
     * `Т-05`, `Т5` → `T-05`; `Т-105` → `T-105`. Re-normalizing a canonical form is idempotent.
     */
    fun normalize(raw: String?): String? {
        // Uppercasing first lets a lowercase Cyrillic т become T as well; a null input becomes
        // empty and fails the match.
        val s = (raw ?: "").trim().uppercase().replace('Т', 'T')
        val m = CODE_RE.matchEntire(s) ?: return null
        val n = m.groupValues[1].toIntOrNull() ?: return null
        // Only zero can fail here, e.g. T-000 leaves group 0.
        if (n !in 1..9999) return null
        // Pads to two digits: 5 → T-05, 105 → T-105.
        return "T-%02d".format(n)
    }
}
