package store.denco.assembler.feature.wms.returns

/** Состояние книжки при оформлении возврата. */
object ReturnGrade {
    const val GOOD = "good"
    const val GOOD_PACKAGE = "good_package"
    const val WRONG_ITEM = "wrong_item"
    const val INCOMPLETE = "incomplete"
    /**
     * Only GOOD and GOOD_PACKAGE are good; every other grade marks a defect.
     */
    const val DEFECT = "defect"
    /** Состояния «годная». */
    val good = setOf(GOOD, GOOD_PACKAGE)
}
