package store.denco.assembler.ui.nav

/**
 * Уровень доступа маршрута. [Public] открыт всем; остальные — флаги режима
 * [store.denco.assembler.data.auth.ModeAccess] (см. [allows]).
 */
enum class Access { Public, Assembly, Remark, Wms, Driver }
