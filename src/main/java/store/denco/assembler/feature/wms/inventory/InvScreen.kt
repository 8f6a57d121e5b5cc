package store.denco.assembler.feature.wms.inventory

/** Подэкраны «Проверка». */
internal enum class InvScreen { Entry, Loading, Count, Summary, Result }
