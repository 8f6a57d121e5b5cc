package store.denco.assembler.feature.wms.component

/** Плотность SKU-блока по контексту экрана. */
enum class SkuIdentityDensity { Full, Row, Confirm }
