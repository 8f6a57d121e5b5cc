package store.denco.assembler.data.print

// Какие артефакты этикеток выданы.
data class LabelArtifacts(
    val productBarcode: Boolean,
    val productBarcodeCount: Int,
    val mpLabel: Boolean,
    val crptRelabel: Boolean,
)
