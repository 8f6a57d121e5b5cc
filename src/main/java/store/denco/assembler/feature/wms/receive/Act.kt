package store.denco.assembler.feature.wms.receive

/** Один пункт шторки: подпись, необязательная строка под ней и обработчик нажатия. */
internal class Act(val label: String, val sub: String? = null, val onClick: () -> Unit)
