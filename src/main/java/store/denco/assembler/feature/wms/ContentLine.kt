package store.denco.assembler.feature.wms

import store.denco.assembler.data.net.dto.PlaceContentItemDto

/** Строка содержимого места, с полями своих сканов. */
data class ContentLine(
    val item: PlaceContentItemDto,
    val quantity: Int,
    val highlighted: Boolean = false,
    /** Свои отсканированные единицы этого товара в контейнере. */
    val own: WmsContainerContentViewModel.ScanRow? = null,
    /** Строка, появившаяся только по результатам скана. */
    val isNew: Boolean = false,
)
