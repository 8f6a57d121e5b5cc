package store.denco.assembler.feature.wms.receive

/** กล่อง [box] อยู่บนพาเลท [palletCode] แล้ว ([location]) */
data class OnOtherPallet(
    val box: HeldItem,
    val palletCode: String?,
    val location: String?,
) : Question
