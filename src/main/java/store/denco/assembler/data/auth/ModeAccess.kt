package store.denco.assembler.data.auth

/**
 * Które tryby sesja wolno otworzyć (assembly/remark zawsze dostępne,
 * wms wymaga roli WMS, driver — roli warehouse_driver).
 */
data class ModeAccess(val assembly: Boolean, val remark: Boolean, val wms: Boolean, val driver: Boolean = false)
