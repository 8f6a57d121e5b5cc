/*
 * Sealed set of dialog states: three hold a scanned code, Keypad a key, Refused optional text and
 * NoLabel nothing, so a `when` can cover every case.
 */
package store.denco.assembler.feature.wms.foundhere

// Несущийся диалог флоу «нашёл».
sealed interface FhSheet {
    data class SkuNotFound(val code: String) : FhSheet
    data class OtherPlace(val code: String) : FhSheet
    data class NotPlace(val code: String) : FhSheet
    data class Keypad(val key: String) : FhSheet
    data class Refused(val text: String?) : FhSheet
    data object NoLabel : FhSheet
}
