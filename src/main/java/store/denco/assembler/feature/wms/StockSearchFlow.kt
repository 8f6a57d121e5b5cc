/*
 * Runs the stock-search step of the WMS stock screen. It stores the query in a shared UiState flow
 * and searches SKUs by keyword and owner company. When the user picks a result, it either
 * continues with that SKU's barcode or binds a pending barcode to it. Outcomes are written back as
 * loading, searchResults, searchError and bindDenied, and control returns to the owner through
 * resume with a barcode. The loading flag acts as a guard: run and pick do nothing while it is
 * set, and paths that call resume leave it set.
 */
package store.denco.assembler.feature.wms

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.wms.InventorySearchResult
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

// region 库存查询选品子流程
// 按关键字查 SKU；选中后无待绑条码 → 用已绑条码继续；有待绑条码 → 绑到该 SKU
internal class StockSearchFlow(
    private val context: Context,
    private val state: MutableStateFlow<WmsStockViewModel.UiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val cacheSku: (String, SkuOut) -> Unit,
    private val resume: (String) -> Unit,
) {
    /**
     * Only stores the text; no search starts until run is called.
     */
    fun setQuery(query: String) {
        state.update { it.copy(searchQuery = query) }
    }

    // 加载中或关键字为空时不发起查询
    fun run() {
        // The snapshot is taken once, so the launched search uses this query and owner id even if
        // the user edits the query while it runs.
        val current = state.value
        if (current.loading || current.searchQuery.isBlank()) return
        // Setting loading blocks another run or pick until the response arrives, and clearing
        // searchError and outcome hides stale messages meanwhile.
        state.update { it.copy(loading = true, searchError = null, outcome = null) }
        scope.launch {
            when (val result = repository.searchSku(current.searchQuery, current.ownerCompanyId)) {
                is WmsResult.SearchLoaded -> state.update {
                    // Results are replaced even when empty, so an empty search also clears the
                    // previous list.
                    it.copy(
                        loading = false,
                        searchResults = result.items,
                        // 空结果 → 提示标题与提示语拼成一条消息
                        searchError = if (result.items.isEmpty())
                            "${context.getString(R.string.wms_stock_search_empty_title)}. ${context.getString(R.string.wms_stock_search_empty_hint)}"
                        else null,
                    )
                }
                else -> state.update { it.copy(loading = false, searchError = result.asMessage(context, OperatorError(context.getString(R.string.wms_stock_search_failed_title), context.getString(R.string.wms_stock_search_failed_hint)))) }
            }
        }
    }

    // 选品：无待绑条码 → 用该 SKU 第一个已绑条码继续；有待绑条码 → 把它绑到该 SKU。
    fun pick(item: InventorySearchResult) {
        if (state.value.loading) return
        // A result without skuId is reported straight away, without setting loading or starting a
        // coroutine.
        val targetSkuId = item.skuId ?: run {
            state.update { it.copy(searchError = context.getString(R.string.wms_stock_sku_not_in_warehouse)) }
            return
        }
        // This is read before loading is set, and it decides between the continue path and the
        // bind path.
        val pending = state.value.pendingBarcode
        // A bind denied earlier is cleared here; only a new Denied result sets it again.
        state.update { it.copy(loading = true, searchError = null, bindDenied = false) }
        scope.launch {
            if (pending == null) {
                // 取该 SKU 第一个已绑条码；没有条码则提示
                val anyBarcode = item.barcodes.firstOrNull()
                if (anyBarcode == null) {
                    state.update { it.copy(loading = false, searchError = context.getString(R.string.wms_stock_sku_no_barcode)) }
                } else {
                    // loading stays true here; resume takes over with the barcode.
                    resume(anyBarcode)
                }
            } else {
                when (val result = repository.bindBarcode(targetSkuId, pending)) {
                    is WmsResult.BarcodeBound -> resume(pending)
                    // 条码已被绑定：回查它实际绑在哪个 SKU 上，不能直接 resume
                    is WmsResult.Conflict -> confirmBoundTo(targetSkuId, pending)
                    is WmsResult.Denied -> state.update { it.copy(loading = false, searchError = context.getString(R.string.wms_stock_bind_denied), bindDenied = true) }
                    else -> state.update { it.copy(loading = false, searchError = result.asMessage(context, OperatorError(context.getString(R.string.wms_stock_bind_failed_title), context.getString(R.string.wms_stock_bind_failed_hint)))) }
                }
            }
        }
    }

    // 回查条码实际绑定的 SKU：正是 targetSkuId → 缓存并 resume；绑在他品 → 提示；
    //   未找到 → 提示条码不可用；其余失败走 asMessage 通用错误块
    private suspend fun confirmBoundTo(targetSkuId: String, barcode: String) {
        // Reached only from the Conflict branch while loading is still true, and every branch that
        // does not resume clears it.
        when (val check = repository.resolveSkuByBarcode(barcode)) {
            is WmsResult.SkuResolved ->
                if (check.sku.id == targetSkuId) {
                    // Stores the barcode-to-SKU pair from this lookup before continuing, using the
                    // same barcode that was just checked.
                    cacheSku(barcode, check.sku)   // 缓存已解析的 sku
                    resume(barcode)
                } else {
                    // 这条码实际绑在他品上 → 不 resume，消息提示
                    state.update { it.copy(loading = false, searchError = context.getString(R.string.wms_stock_barcode_bound_to_other, check.sku.skuCode, check.sku.name)) }
                }
            is WmsResult.NotFound -> state.update { it.copy(loading = false, searchError = context.getString(R.string.wms_stock_barcode_unavailable)) }
            else -> state.update { it.copy(loading = false, searchError = check.asMessage(context, OperatorError(context.getString(R.string.wms_stock_check_barcode_failed_title), context.getString(R.string.stocktake_sku_retry)))) }
        }
    }
}

// endregion
