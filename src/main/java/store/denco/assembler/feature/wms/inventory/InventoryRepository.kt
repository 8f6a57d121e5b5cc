/*
 * Turns inventory spot-count API calls into HuntResult values. Every InventoryRemote method except
 * sku passes its request through call, which runs it inside apiCall. An HttpFailure is mapped by
 * failureOf, a thrown IOException becomes Kind.Offline, any other thrown error becomes Kind.Other,
 * and a normal return becomes HuntResult.Ok.
 */
package store.denco.assembler.feature.wms.inventory

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntFailure.Kind
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * Wraps the inventory endpoints in [HuntResult], mapping HTTP and transport failures
 * to [HuntFailure] so callers never see an HTTP code or an exception.
 *
 * [sku] delegates to the barcode lookup of [WmsRepository] rather than calling the
 * wire itself.
 */
@Singleton
class InventoryRepository @Inject constructor(
    private val api: InventoryApi,
    private val wms: WmsRepository,
) : InventoryRemote {

    /**
     * The three arguments are packed into a SpotStartRequest body in the same order.
     */
    override suspend fun start(code: String, seen: Boolean, restart: Boolean) =
        call { api.start(SpotStartRequest(code, seen, restart)) }

    /**
     * A null status is passed through as is.
     */
    override suspend fun journal(status: String?) = call { api.journal(status = status) }

    override suspend fun get(id: String) = call { api.get(id) }

    override suspend fun count(id: String, request: SpotCountRequest) =
        call { api.count(id, request) }

    override suspend fun search(id: String, line: String) = call { api.search(id, line) }

    /**
     * Only action and reason go into SpotApplyRequest; id and line are passed separately.
     */
    override suspend fun apply(id: String, line: String, action: String, reason: String) =
        call { api.apply(id, line, SpotApplyRequest(action = action, reason = reason)) }

    override suspend fun close(id: String) = call { api.close(id) }

    /**
     * Any WmsResult case other than SkuResolved becomes null.
     */
    override suspend fun sku(barcode: String): SkuOut? =
        (wms.resolveSkuByBarcode(barcode) as? WmsResult.SkuResolved)?.sku

    // ----- failure vocabulary ------------------------------------------------

    private suspend fun <T> call(block: suspend () -> T): HuntResult<T> = apiCall(
        { HuntResult.Fail(it.failureOf()) },
        { HuntResult.Fail(HuntFailure(if (it is IOException) Kind.Offline else Kind.Other)) },
        { HuntResult.Ok(block()) },
    )

    /**
     * For example, 401 gives Session and 503 gives Unavailable. A 500 or 404 falls to Refused,
     * which carries detail() and the "code" field.
     */
    private fun HttpFailure.failureOf(): HuntFailure = when (code) {
        401 -> HuntFailure(Kind.Session)
        in 502..504 -> HuntFailure(Kind.Unavailable)
        else -> HuntFailure(Kind.Refused, detail(), field("code"))
    }
}
