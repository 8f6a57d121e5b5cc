package store.denco.assembler.feature.wms.inventory

/**
 * Почему код не подходит: чужой SKU или ничего не найдено.
 */
enum class InvWrong { Sku, NotFound }
