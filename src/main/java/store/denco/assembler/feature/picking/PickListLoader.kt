/*
 * Restores unconfirmed operations, scans and the interrupted cart from the working store, then
 * loads the pick list and merges it into the shared UI state flow. start restores first, then
 * launches collectors that save ops, scans and cart lines back to the store and copy store cart
 * and handoff changes into the rows, and only then calls load. Each load cancels the previous job
 * and takes a new generation number. savedScans links the scan-save collector and loadNow: while
 * it holds restored scans, scan autosave is skipped.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.offline.PickOpStore
import store.denco.assembler.data.offline.zone.listWith
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/** WMSピックリスト(またはゾーンセッション)の取得。作業中DBから未確定操作・スキャン・中断リストを戻す。 */
class PickListLoader(
    private val ui: MutableStateFlow<PickingUiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val lineIds: List<String>,
    /** 何から集めるか。PickScope.Zone なら同じゾーンの有効なセッションを優先する。 */
    private val pickScope: PickScope,
    private val opStore: PickOpStore,
    private val context: Context,
) {
    /**
     * Raised by every load; loadNow compares its captured value so a cancelled older load cannot
     * clear loading set by a newer one.
     */
    private var loadGeneration = 0
    private var loadJob: Job? = null

    /** 作業中DBから戻したスキャン。残っている間はスキャンの自動保存を止め、ロード結果に全明細があれば捨てる。 */
    private var savedScans: List<PickLocalScan> = emptyList()

    fun start() {
        scope.launch {
            // 作業中DBから未確定操作・スキャン・中断リストを戻す(ロード前に完了)
            val saved = opStore.restore()
            savedScans = saved.scans
            // Each part is taken only when non-empty, e.g. restored ops with an empty cart replace
            // unconfirmed but keep u.cart.
            if (saved.ops.isNotEmpty() || saved.cart.isNotEmpty()) {
                ui.update { u ->
                    u.copy(
                        unconfirmed = saved.ops.ifEmpty { u.unconfirmed },
                        cart = saved.cart.ifEmpty { u.cart },
                    )
                }
            }
            // 未確定操作の変化を作業中DBへ自動保存
            scope.launch { ui.map { it.unconfirmed }.distinctUntilChanged().collect { opStore.write(it) } }
            // 戻したスキャンが残っている間はスキャンを自動保存しない(上書き防止)
            scope.launch {
                // distinctUntilChanged writes only on change, and nothing is written until
                // savedScans is cleared, so rows built before the load cannot overwrite restored
                // scans.
                ui.map { it.rows.localScans() }.distinctUntilChanged().collect {
                    if (savedScans.isEmpty()) opStore.writeScans(it)
                }
            }
            // 中断リストを自動保存
            scope.launch {
                ui.map { it.cartLines }.distinctUntilChanged().collect { opStore.writeCart(it) }
            }
            // ストア側のカートやハンドオフが変わったら行・表示に反映する
            scope.launch {
                opStore.cart.collect { c ->
                    ui.update { u ->
                        val handedOff = u.handedOff + opStore.handedOff.value
                        // Returns the same state when nothing changed, so rows are not rebuilt for
                        // a repeated cart value.
                        if (c != u.cart || handedOff != u.handedOff) {
                            u.copy(rows = u.rows.withCart(c), cart = c, handedOff = handedOff)
                        } else u
                    }
                }
            }
            // ストアのトラブルを画面に出す
            scope.launch { opStore.trouble.collect { ui.showTrouble(it, context) } }
            // Runs after restore, so loadedState receives the restored savedScans.
            load()
        }
    }

    suspend fun await() {
        // Returns at once if no load has been started.
        loadJob?.join()
    }

    fun load() {
        loadJob?.cancel()
        val generation = ++loadGeneration
        loadJob = scope.launch { loadNow(generation) }
    }

    private suspend fun loadNow(generation: Int) {
        // Clears any earlier error before trying again.
        ui.update { it.copy(loading = true, error = null) }
        try {
        // ゾーン指定で同じゾーンのセッションが有効なら、WMSを引かずにセッションからリストを作る
        val zoneSession = if (pickScope is PickScope.Zone) repository.zone.active() else null
        // The session is used only when its zone code equals the requested zone; otherwise,
        // including non-Zone scopes, WMS is asked for lineIds.
        val result = if (zoneSession != null && zoneSession.zoneCode == (pickScope as PickScope.Zone).code) {
            WmsResult.PickListLoaded(zoneSession.listWith(repository.zone.lines.value))
        } else repository.pickListMobile(lineIds, pickScope)
        if (result is WmsResult.PickListLoaded) {
            // ロードした明細IDでハンドオフ済みを解放する
            val fresh = result.list.rows.flatMapTo(LinkedHashSet()) { r -> r.lines.map { it.lineId } }
            opStore.releaseHandedOff(fresh)
            ui.update { loadedState(it, result.list, savedScans) }
            // 戻したスキャンの明細がすべてリストにあれば、もう要らない
            val loaded = result.list.rows.flatMapTo(LinkedHashSet()) { r -> r.lines.map { it.lineId } }
            // Example: saved scans picking lines A and B with a loaded list of A, B, C clear
            // savedScans and re-enable scan autosave; if B is missing, they stay.
            if (savedScans.all { scan -> scan.picked.keys.all { it in loaded } }) savedScans = emptyList()
        } else if (result is WmsResult.NotFound) {
            // NotFound gets its own message; every other result goes through asMessage with a
            // generic load failure as the fallback.
            ui.fail(context.getString(R.string.pick_flow_list_not_found))
        } else {
            ui.fail(
                result.asMessage(
                    context,
                    OperatorError(
                        context.getString(R.string.pick_flow_list_load_failed),
                        context.getString(R.string.pick_scope_load_failed_detail),
                    ),
                ),
            )
        }
        } finally {
            // 自身の世代の時だけ loading を落とす(後続の load を邪魔しない)
            if (generation == loadGeneration) ui.update { if (it.loading) it.copy(loading = false) else it }
        }
    }

}
