package store.denco.assembler.feature.picking

/** A single line painted on the closing receipt: a tone, a title, an optional sub
 * line and an optional unit count. */
data class ReceiptLine(
    val tone: ReceiptTone,
    val title: String,
    val sub: String?,
    val units: Int?,
)
