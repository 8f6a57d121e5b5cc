/*
 * Exposes zone state to the UI by merging the store's session, lines, link and corruption flows
 * with local download progress into one ZoneUi. Download, cancel, release, resolve and finish pass
 * work to the downloader or the store on viewModelScope. The view model's own state is only work
 * and job, and sendNow marks the link up before queuing an outbox drain.
 */
package store.denco.assembler.feature.zone

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import store.denco.assembler.data.offline.zone.ZoneDownload
import store.denco.assembler.data.offline.zone.ZoneDownloader
import store.denco.assembler.data.offline.zone.ZoneLine
import store.denco.assembler.data.offline.zone.ZoneStore
import store.denco.assembler.data.outbox.OutboxWorker

@HiltViewModel
class ZoneViewModel @Inject constructor(
    private val store: ZoneStore,
    private val downloader: ZoneDownloader,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    private companion object {
        /** 購読者がいなくなってから共有を止めるまでの猶予。 */
        const val STOP_MS = 5_000L
        /** ダウンローダーが報告する段階1つあたりの進捗（%）。 */
        const val PCT_STEP = 33
    }

    private var job: Job? = null
    /**
     * Download phase shown to the UI; both combined flows read it, so each change re-emits state
     * and lines.
     */
    private val work = MutableStateFlow<ZoneWork>(ZoneWork.Idle)

    /**
     * Recomputes ZoneUi with a fresh store.now() whenever any of the five flows emits; until then,
     * the initial value assumes the link is up and the time is 0.
     */
    val state: StateFlow<ZoneUi> = combine(store.session, store.lines, store.link, store.corrupt, work) { session, lines, link, corrupt, w ->
        zoneUi(session, lines, link, corrupt, w, store.now())
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(STOP_MS),
        zoneUi(null, emptyMap(), true, false, ZoneWork.Idle, 0L),
    )

    /** 線の一覧。work が変わったときにも出し直す。 */
    val lines: StateFlow<List<ZoneLine>> = store.lines
        .combine(work) { map, _ -> map.values.toList() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_MS), emptyList())

    init {
        viewModelScope.launch { store.load() }
    }

    /** 実行中のダウンロードがあれば二重起動しない。 */
    fun download() {
        // A second tap while a download runs is ignored; after completion or cancel, isActive is
        // false and a new job starts.
        if (job?.isActive == true) return
        job = viewModelScope.launch {
            work.value = ZoneWork.Loading(0)
            // Each reported stage s maps to s times 33 percent, so stage 3 shows 99.
            val out = downloader.download("BIGTOYS") { s ->
                work.value = ZoneWork.Loading(s * PCT_STEP)
            }
            work.value = when (out) {
                is ZoneDownload.Done -> ZoneWork.Idle
                ZoneDownload.NoLink -> ZoneWork.NoLink
                is ZoneDownload.Failed -> ZoneWork.Failed
                ZoneDownload.Empty -> ZoneWork.Empty(store.now())
            }
        }
    }

    fun cancel() {
        job?.cancel()
        work.value = ZoneWork.Idle
    }

    fun release() {
        viewModelScope.launch { downloader.release() }
    }

    /** リンクが立っていると報告してから、送信を即時に積む。 */
    fun sendNow() {
        store.reportLink(true)
        OutboxWorker.enqueueDrain(context, true)
    }

    fun resolve(lineId: String) {
        viewModelScope.launch { store.resolve(lineId) }
    }

    fun finish() {
        viewModelScope.launch { store.clearSettled() }
    }
}
