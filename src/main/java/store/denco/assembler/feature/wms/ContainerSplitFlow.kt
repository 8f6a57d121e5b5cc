package store.denco.assembler.feature.wms

import store.denco.assembler.data.scan.huNumber

/**
 * Returns exactly what huNumber gives for the code, with no extra formatting.
 */
internal fun huShort(code: String): String = huNumber(code)
