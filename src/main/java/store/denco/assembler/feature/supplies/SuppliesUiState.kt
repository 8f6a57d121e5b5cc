package store.denco.assembler.feature.supplies

import java.io.File

import store.denco.assembler.data.net.dto.SupplyCloseResultDto
import store.denco.assembler.ui.component.SupplyMarketplace

/**
 * Done goes with the results, closedCount, message and supplyIds of one successful close.
 * dismissError clears both error fields, and consumeFile clears fileReady.
 */
data class SuppliesUiState(
    val selected: SupplyMarketplace? = null,
    val phase: SuppliesPhase = SuppliesPhase.Picking,
    val results: List<SupplyCloseResultDto> = emptyList(),
    val closedCount: Int = 0,
    /** Сообщение по итогам закрытия. */
    val message: String? = null,
    /** supplyIds из последнего закрытия — для запроса файла ШК. */
    val supplyIds: String? = null,
    /** Ошибка запроса, null — нет. */
    val error: String? = null,
    /** Идёт скачивание файла ШК. */
    val downloadingFile: Boolean = false,
    /** Готовый файл ШК (one-shot, сбрасывается через consumeFile). */
    val fileReady: File? = null,
    val fileError: String? = null,
)
