package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** Результат сканирования в охоте. */
@Serializable
data class HuntScanOut(
    val match: String = "wrong",
    val scanned: HuntScanned = HuntScanned(),
    val need: HuntPlace? = null,
    val task: HuntTask? = null,
)
