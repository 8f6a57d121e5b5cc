package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.HuShortOut

/**
 * Карта паллеты. `boxes` = null, пока состав не загружен. `failed` — загрузка состава
 * не удалась. `location`/`owner` — строки от бэка, null — ещё нет. `mine` — свои короба
 * на паллете. `placing` — посадка отправлена, ответ ещё не пришёл. `placed` — посадка прошла.
 */
data class PalletCard(
    val code: String,
    val boxes: List<HuShortOut>? = null,
    val failed: Boolean = false,
    val location: String? = null,
    val owner: String? = null,
    val mine: Map<String, PalletMine> = emptyMap(),
    val placing: Boolean = false,
    val placed: Boolean = false,
    /** Id операции посадки; null — ещё не записан. */
    val operationId: String? = null,
    /** Паллета из одного мономера. */
    val mono: Boolean = false,
    /** Server id of the pallet's handling unit; null until it is known. */
    val id: String? = null,
    /** A pallet of loose goods: its count is in units, not boxes. */
    val loose: Boolean = false,
    /** The pallet is placed and finished. */
    val done: Boolean = false,
)
