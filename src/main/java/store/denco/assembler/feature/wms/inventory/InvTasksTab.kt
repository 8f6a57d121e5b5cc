package store.denco.assembler.feature.wms.inventory

/** Подтабы раздела «Задачи». */
enum class InvTasksTab { System, Client }
