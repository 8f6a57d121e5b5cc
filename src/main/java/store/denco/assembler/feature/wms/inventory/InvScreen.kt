package store.denco.assembler.feature.wms.inventory

/** Подэкраны «Проверка». */
enum class InvScreen { Entry, Loading, Count, Summary, Result }
