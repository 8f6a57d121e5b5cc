/*
 * Holds orphan data plus loading, failure and scan-error state; starts loading.
 */
package store.denco.assembler.feature.rozysk

data class RzOrphansState(
    val data: RozyskOrphans? = null,
    val loading: Boolean = true,
    val failure: RozyskFailure? = null,
    val error: RzScanError? = null
)
