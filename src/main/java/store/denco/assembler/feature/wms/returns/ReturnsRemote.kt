/*
 * Declares the remote operations of the returns flow as one interface of mostly suspend functions
 * whose results come wrapped in HuntResult, while grade, defect and putaway return a ReturnSent
 * instead. The card-based calls take a ReturnCardDto, the same type that lookup and missing yield.
 */
package store.denco.assembler.feature.wms.returns

import store.denco.assembler.data.wms.DefectReasonDto
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnCartDetailDto
import store.denco.assembler.data.wms.ReturnCartDto
import store.denco.assembler.data.wms.ReturnCellDto
import store.denco.assembler.data.wms.ReturnGradeRequest
import store.denco.assembler.data.wms.ReturnPriceDto
import store.denco.assembler.data.wms.ReturnPrintDto
import store.denco.assembler.data.wms.ReturnScanDto
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * Удалённые операции по возвратам.
 */
interface ReturnsRemote {

    /**
     * Callers that pass only a code get a freshly constructed default ReturnPick.
     */
    suspend fun scan(code: String, pick: ReturnPick = ReturnPick()): HuntResult<ReturnScanDto>

    suspend fun lookup(code: String): HuntResult<ReturnCardDto>
    suspend fun missing(id: String): HuntResult<ReturnCardDto>

    suspend fun grade(card: ReturnCardDto, request: ReturnGradeRequest, label: String): ReturnSent
    /**
     * Takes file references as plain strings, alongside the same request and label that grade
     * takes.
     */
    suspend fun defect(
        card: ReturnCardDto,
        files: List<String>,
        request: ReturnGradeRequest,
        label: String
    ): ReturnSent

    suspend fun reasons(): HuntResult<List<DefectReasonDto>>
    suspend fun print(card: ReturnCardDto, reprint: Boolean): HuntResult<ReturnPrintDto>
    suspend fun price(card: ReturnCardDto): HuntResult<ReturnPriceDto>

    suspend fun warehouses(): HuntResult<ReturnsWarehouses>

    /**
     * Neither suspends nor returns a value, so a failure here cannot be reported through
     * HuntResult.
     */
    fun chooseWarehouse(id: String)

    suspend fun cell(barcode: String): HuntResult<ReturnCellDto>

    suspend fun carts(): HuntResult<List<ReturnCartDto>>
    suspend fun openCart(): HuntResult<ReturnCartDto>

    suspend fun cart(code: String): HuntResult<ReturnCartDetailDto>

    suspend fun closeCart(code: String): HuntResult<ReturnCartDetailDto>

    /**
     * placeCode may be null, so a putaway can be sent without naming a place.
     */
    suspend fun putaway(code: String, placeCode: String?, label: String): ReturnSent
}
