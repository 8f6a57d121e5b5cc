package store.denco.assembler.feature.wms

/** Вид низа для текущего состояния экрана. */
enum class CtaLook { Primary, Warn, Disabled, Busy, Done }
