package store.denco.assembler.feature.wms.hunt

// 1=ячейка · 2=паллета · 3=кол-во.
enum class HuntStepState { Done, Current, Todo }
