package store.denco.assembler.feature.wms.hunt

import store.denco.assembler.data.wms.HuntTask

/**
 * Resets search and count state, keeping screen, summary, checked and exit.
 */
internal fun HuntUi.fresh() =
    HuntUi(screen = screen, loading = false, summary = summary, checked = checked, exit = exit)

fun HuntTask.title(): String = sku?.name.orEmpty()
val HuntFailure.isOffline get() = kind == HuntFailure.Kind.Offline
