package store.denco.assembler.feature.wms.hunt

enum class HuntScreen { Entry, Task, Found, Empty }
