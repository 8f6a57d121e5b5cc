package store.denco.assembler.feature.inspector

import store.denco.assembler.data.net.dto.PlaceTreeOrderDto

/** Заказы с бронью в коробке и число живых и устаревших броней. */
data class BoxReserve(val orders: List<PlaceTreeOrderDto>, val live: Int, val stale: Int)
