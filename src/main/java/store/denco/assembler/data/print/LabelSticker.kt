package store.denco.assembler.data.print

// Одно место отправления и отметка о печати его стикера.
data class LabelSticker(
    val place: Int,
    val total: Int,
    val postingNumber: String?,
    val printed: Boolean,
)
