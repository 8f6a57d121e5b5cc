package store.denco.assembler.feature.wms

/**
 * Слот с подписью и действием по нажатию.
 */
class CmSlot(
    val label:    String,
    val onClick:  () -> Unit,
    val sub:      String?  = null,
    val filled:   Boolean  = true,
    val enabled:  Boolean  = true,
)
