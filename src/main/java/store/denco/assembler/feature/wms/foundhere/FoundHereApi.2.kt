package store.denco.assembler.feature.wms.foundhere

import java.util.UUID

/** A fresh unique `op_id`. */
fun newFoundOpId(): String = UUID.randomUUID().toString()
