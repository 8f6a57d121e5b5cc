package store.denco.assembler.feature.wms.clientstocktake

/** Узел дерева: коробка и её дочерние узлы. */
data class StNode(
    val box: StBox,
    val kids: List<StNode>,
) {
    /**
     * Recursive total: this node's box plus every box below it.
     */
    val expected: Int get() = box.expected + kids.sumOf { it.expected }
    val counted: Int get() = box.counted + kids.sumOf { it.counted }

    /** Короба под этим узлом (рекурсивно), поддоны не считаются. */
    val boxCount: Int get() = kids.sumOf { (if (!it.box.pallet) 1 else 0) + it.boxCount }

    /**
     * Pre-order: each child comes before its own subtree, and this node itself is left out.
     */
    fun descendants(): List<StNode> = kids.flatMap { listOf(it) + it.descendants() }
}
