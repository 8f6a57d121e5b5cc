package store.denco.assembler.feature.rozysk

/** Группа по поддону: коробки с количеством и россыпь вне коробок. */
class RzTreeGroup(
    val pallet: String?,
    val boxes: List<Pair<String, Int>>,  // (БК, шт)
    val loose: Int,
) {
    /**
     * Pallet total, e.g. boxes of 3 and 5 plus 2 loose gives 10.
     */
    val qty: Int get() = boxes.sumOf { it.second } + loose
}
