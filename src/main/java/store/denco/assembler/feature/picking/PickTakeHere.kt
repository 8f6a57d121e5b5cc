package store.denco.assembler.feature.picking

/** «Взять здесь»: предложенное место и подпись кнопки. */
data class PickTakeHere(
    val offer: PickOutcome.PlaceOk,
    val label: String,
)
