package store.denco.assembler.feature.scanhome

import store.denco.assembler.data.auth.ScWarehouse
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.data.net.dto.ScanProductHeaderDto

/**
 * Состояние экрана «Скан».
 */
sealed interface ScanHomeUiState {

    /** У пользователя нет скоупов → «Нет доступа». */
    object NoScope : ScanHomeUiState

    /** Общая загрузка экрана. */
    object Loading : ScanHomeUiState

    /** Есть скоупы, ещё ничего не сканировали. */
    data class Idle(
        val warehouses: List<ScWarehouse>,
        val filterScId: Int? = null,
    ) : ScanHomeUiState

    /** Идёт загрузка очереди по отсканированному штрихкоду. */
    data class LoadingQueue(
        val warehouses: List<ScWarehouse>,
        val filterScId: Int?,
        val barcode: String,
    ) : ScanHomeUiState

    /** Очередь собрана. */
    data class Queue(
        val warehouses: List<ScWarehouse>,
        val filterScId: Int?,
        val barcode: String,
        val header: ScanProductHeaderDto,
        val orders: List<OrderDto>,
        /** Заказы, занятые другим сотрудником: id заказа → владелец. */
        val busyOwners: Map<Int, String?> = emptyMap(),
        /** Заказ, взятый в работу. */
        val activeOrderId: Int? = null,
    ) : ScanHomeUiState

    /** По этому штрихкоду заказов нет — не ошибка. */
    data class Empty(
        val warehouses: List<ScWarehouse>,
        val filterScId: Int?,
        val barcode: String,
        val productName: String?,
    ) : ScanHomeUiState

    /** Ошибка загрузки очереди. */
    data class QueueError(
        val warehouses: List<ScWarehouse>,
        val filterScId: Int?,
        val barcode: String,
        val message: String,
    ) : ScanHomeUiState
}
