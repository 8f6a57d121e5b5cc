package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.BindCandidateOut

/** Состояние шторки привязки коробки: цель, полка, поиск, кандидаты и выбранный из них. */
data class BindSheetState(
    val barcode: String,
    val target: PutTarget?,
    val shelf: TargetLocation?,
    val loading: Boolean = true,
    val loadError: Boolean = false,
    val query: String = "",
    val candidates: List<BindCandidateOut> = emptyList(),
    val selected: BindCandidateOut? = null,
    val busy: Boolean = false,
    val confirmError: String? = null,
    val otherCode: String? = null,
    val otherNotHere: Boolean = false,
)
