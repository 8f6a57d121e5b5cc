package store.denco.assembler.feature.wms.foundhere

import store.denco.assembler.data.wms.FoundTask

/** Группа задач одной точки (по place_code). */
data class FcGroup(val place: String, val tasks: List<FoundTask>) {
    /**
     * Null codes map to "", keeping one entry per task.
     */
    val skus: List<String> get() = tasks.map { it.sku.code.orEmpty() }
}
