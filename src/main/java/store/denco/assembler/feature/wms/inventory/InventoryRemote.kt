/*
 * Declares the stocktake operations used by the feature, mirroring InventoryApi but returning
 * HuntResult-wrapped results, plus a nullable SKU lookup by barcode.
 */
package store.denco.assembler.feature.wms.inventory

import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * Контракт пересчёта, реализуемый [InventoryRepository].
 */
interface InventoryRemote {
    suspend fun journal(status: String?): HuntResult<SpotJournal>
    /**
     * Takes plain arguments where the API takes a SpotStartRequest body.
     */
    suspend fun start(code: String, seen: Boolean, restart: Boolean): HuntResult<Spot>
    suspend fun get(id: String): HuntResult<Spot>
    suspend fun search(id: String, line: String): HuntResult<Spot>
    suspend fun count(id: String, request: SpotCountRequest): HuntResult<Spot>
    /**
     * Takes action and reason as strings where the API takes a SpotApplyRequest body.
     */
    suspend fun apply(id: String, line: String, action: String, reason: String): HuntResult<Spot>
    suspend fun close(id: String): HuntResult<Spot>

    /** null — карточка не найдена. */
    suspend fun sku(barcode: String): SkuOut?
}
