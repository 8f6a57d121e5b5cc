package store.denco.assembler.feature.wms.hunt

import store.denco.assembler.data.wms.HuntSummary

/** Datos de la hoja de interrupción de la sesión de hunter. */
data class HuntInterrupt(
    val summary: HuntSummary?,
)
