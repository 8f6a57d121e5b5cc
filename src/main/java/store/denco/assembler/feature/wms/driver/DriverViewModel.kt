package store.denco.assembler.feature.wms.driver

/**
 * Same upper bound as the 1..3 photo range in canConfirm.
 */
const val ACT_MAX_PHOTOS = 3
internal val DONE_STATUSES = setOf("picked", "received", "processed")
