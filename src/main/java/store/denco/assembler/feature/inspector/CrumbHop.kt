package store.denco.assembler.feature.inspector

import store.denco.assembler.ui.component.placecard.Crumb

/** Крошка пути и её глубина; [depth] может быть null. */
data class CrumbHop(val crumb: Crumb, val depth: Int?)
