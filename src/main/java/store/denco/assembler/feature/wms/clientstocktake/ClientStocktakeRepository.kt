/*
 * Adapts the stocktake HTTP API and the WMS write calls to the StocktakeRemote contract. Reads go
 * through call, which runs each request inside apiCall and folds success, HTTP failures and thrown
 * errors into a single StResult. Scans and cell closes go to the outbox as a typed operation, with
 * the scope key, stocktake id and an operation id, plus a lambda that makes the WMS request.
 * failureOf sorts HTTP failures and carries along who opened a location when the server names
 * them.
 */
package store.denco.assembler.feature.wms.clientstocktake

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.StocktakeCloseOp
import store.denco.assembler.data.outbox.StocktakeScanOp
import store.denco.assembler.data.wms.StocktakeCellDto
import store.denco.assembler.data.wms.StocktakeCloseRequest
import store.denco.assembler.data.wms.StocktakeFinishOut
import store.denco.assembler.data.wms.StocktakeHuDto
import store.denco.assembler.data.wms.StocktakeJournalDto
import store.denco.assembler.data.wms.StocktakeListDto
import store.denco.assembler.data.wms.StocktakeOpenRequest
import store.denco.assembler.data.wms.StocktakeRecountRequest
import store.denco.assembler.data.wms.StocktakeRouteDto
import store.denco.assembler.data.wms.StocktakeScanRequest
import store.denco.assembler.data.wms.stocktakeCloseCell
import store.denco.assembler.data.wms.stocktakeScan
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * As a singleton, one instance and its injected api, wms and outbox serve every caller within that
 * scope.
 */
@Singleton
class ClientStocktakeRepository @Inject constructor(
    private val api: ClientStocktakeApi,
    private val wms: WmsRepository,
    private val outbox: Outbox,
) : StocktakeRemote {

    /**
     * Each read delegates to one ClientStocktakeApi method wrapped in call and never touches the
     * outbox.
     */
    override suspend fun list(): StResult<StocktakeListDto> = call { api.list() }
    override suspend fun route(id: String): StResult<StocktakeRouteDto> = call { api.route(id) }
    override suspend fun cell(id: String, locationId: String): StResult<StocktakeCellDto> =
        call { api.cell(id, locationId) }
    override suspend fun open(id: String, code: String, takeover: Boolean): StResult<StocktakeCellDto> =
        call { api.open(id, StocktakeOpenRequest(code, takeover)) }
    override suspend fun finish(id: String): StResult<StocktakeFinishOut> = call { api.finish(id) }
    override suspend fun void(id: String, scanId: String): StResult<StocktakeCellDto> =
        call { api.void(id, scanId) }
    override suspend fun recount(
        id: String, locationId: String, handlingUnitId: String?,
    ): StResult<StocktakeCellDto> = call {
        api.recount(id, StocktakeRecountRequest(locationId, handlingUnitId))
    }

    override suspend fun journal(
        id: String, locationId: String?, skuId: String?,
    ): StResult<StocktakeJournalDto> = call { api.journal(id, locationId, skuId) }

    override suspend fun handlingUnit(id: String, code: String): StResult<StocktakeHuDto> =
        call { api.handlingUnit(id, code) }

    // Запись — через outbox.
    override suspend fun scan(
        id: String, request: StocktakeScanRequest, scopeKey: String,
    ): WmsResult = outbox.dispatch(
        StocktakeScanOp(id, request),
        scopeKey,
        id,
        request.clientOpId,
    ) { _ -> wms.stocktakeScan(id, request) }

    /**
     * The close request is built twice, once for the StocktakeCloseOp handed to the outbox and
     * once for the WMS call; unlike scan, the operation id comes from the caller rather than the
     * request.
     */
    override suspend fun close(
        id: String, locationId: String, opId: String, scopeKey: String,
    ): WmsResult = outbox.dispatch(
        StocktakeCloseOp(id, StocktakeCloseRequest(locationId)),
        scopeKey,
        id,
        opId,
    ) { _ -> wms.stocktakeCloseCell(id, StocktakeCloseRequest(locationId)) }

    /**
     * The first handler maps an HttpFailure through failureOf; the second maps any other thrown
     * error, where an IOException becomes Offline and anything else becomes Other, neither with an
     * HTTP code.
     */
    private suspend fun <T> call(block: suspend () -> T): StResult<T> = apiCall(
        { StResult.Fail(failureOf(it)) },
        { e ->
            StResult.Fail(
                StFailure(if (e is IOException) StFailure.Kind.Offline else StFailure.Kind.Other),
            )
        },
    ) { StResult.Ok(block()) }

    /** code+field → исход: 401 Session / 502–504 Unavailable / остальное Refused. */
    private fun failureOf(f: HttpFailure): StFailure = when (f.code) {
        // This case is checked first because 401 also lies outside 502..504 and would otherwise
        // become Refused.
        401 -> StFailure(StFailure.Kind.Session, code = 401)
        // For example, a 409 whose opened_by field is "12" yields Refused with openedBy 12, while
        // a non-numeric opened_by gives openedBy null.
        !in 502..504 -> StFailure(StFailure.Kind.Refused, f.detail(), f.code,
            openedBy = f.field("opened_by")?.toIntOrNull(),
            openedByName = f.field("opened_by_name"),
            openedAt = f.field("opened_at"))
        else -> StFailure(StFailure.Kind.Unavailable, code = f.code)
    }
}
