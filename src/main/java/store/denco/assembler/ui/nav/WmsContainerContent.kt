package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

/** «Содержимое контейнера». Ключ маршрута — `huId`. */
@Serializable data class WmsContainerContent(val huId: String) : Dest { override val access: Access get() = Access.Wms }
