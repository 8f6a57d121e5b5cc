/*
 * Submission outcome: Done holds the FoundHereOut, Failed holds optional text and a retry flag,
 * and Queued holds nothing.
 */
package store.denco.assembler.feature.wms.foundhere

import store.denco.assembler.data.wms.FoundHereOut

// Итог отправки интента.
sealed interface FhSubmit {
    data class Done(val out: FoundHereOut) : FhSubmit
    data class Failed(val text: String?, val retry: Boolean) : FhSubmit
    data object Queued : FhSubmit   // ушло в очередь
}
