package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

// --- WMS: контейнеры ---
/** «Карта контейнера». `code` — код контейнера, может отсутствовать. */
@Serializable data class WmsContainerCard(val code: String? = null) : Dest { override val access: Access get() = Access.Wms }
