package store.denco.assembler.feature.wms.inventory

/** Подтабы раздела «Задачи». */
internal enum class InvTasksTab { System, Client }
