/*
 * Holds one entry of the recently scanned codes list kept in KizUi.recent.
 */
package store.denco.assembler.feature.wms.kiz

internal data class KizRecent(val tail: String, val time: String)
