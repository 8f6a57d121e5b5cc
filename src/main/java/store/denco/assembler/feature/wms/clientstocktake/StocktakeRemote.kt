/*
 * Declares the server calls behind the stocktake screen: tasks, route, cells, opening and
 * releasing a cell, scans, voiding, recounts, handling-unit lookup, journal and finishing. Every
 * call takes the task id first. Most return a typed StResult, while close and scan return a bare
 * WmsResult.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeCellDto
import store.denco.assembler.data.wms.StocktakeFinishOut
import store.denco.assembler.data.wms.StocktakeHuDto
import store.denco.assembler.data.wms.StocktakeJournalDto
import store.denco.assembler.data.wms.StocktakeListDto
import store.denco.assembler.data.wms.StocktakeRouteDto
import store.denco.assembler.data.wms.StocktakeScanRequest
import store.denco.assembler.data.wms.WmsResult

/** Удалённые операции экрана счёта: задачи, маршрут, ячейки, сканы, журнал и завершение. */
interface StocktakeRemote {
    suspend fun list(): StResult<StocktakeListDto>

    suspend fun route(id: String): StResult<StocktakeRouteDto>

    suspend fun cell(id: String, locationId: String): StResult<StocktakeCellDto>

    /** [takeover] — явно забрать ячейку у другого устройства. */
    suspend fun open(id: String, code: String, takeover: Boolean = false): StResult<StocktakeCellDto>

    /**
     * Both filters are nullable, so the journal can be requested without narrowing it to one cell
     * or SKU.
     */
    suspend fun journal(id: String, locationId: String?, skuId: String?): StResult<StocktakeJournalDto>

    /** Отпустить авторство без закрытия ячейки. */
    suspend fun close(id: String, locationId: String, opId: String, label: String): WmsResult

    suspend fun scan(id: String, request: StocktakeScanRequest, label: String): WmsResult

    /** Снять позицию и её подпись вместе. */
    suspend fun void(id: String, scanId: String): StResult<StocktakeCellDto>

    /**
     * handlingUnitId is nullable, so a recount can be requested without naming a handling unit.
     */
    suspend fun recount(id: String, locationId: String, handlingUnitId: String?): StResult<StocktakeCellDto>

    suspend fun handlingUnit(id: String, code: String): StResult<StocktakeHuDto>

    suspend fun finish(id: String): StResult<StocktakeFinishOut>
}
