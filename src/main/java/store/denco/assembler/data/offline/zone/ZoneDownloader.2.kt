package store.denco.assembler.data.offline.zone

import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.claimPickLines
import store.denco.assembler.data.wms.nowIso
import store.denco.assembler.data.wms.releaseZone
import store.denco.assembler.data.wms.zoneDelta
import store.denco.assembler.data.wms.zoneSnapshot
import store.denco.assembler.feature.picking.PickScope

/**
 * Skopuje zónu do telefónu.
 *
 * Postup zámerne NEZACHRAŇUJE čiastočný výsledok: ak hocijaký krok zlyhá, žiadna
 * relácia sa neuloží.
 */
@Singleton
class ZoneDownloader @Inject constructor(
    private val repository: WmsRepository,
    private val store: ZoneStore,
) {
    private val busy = Mutex()

    /**
     * [onStep] dostane poradové číslo dokončeného kroku (0 až 3).
     */
    suspend fun download(zoneCode: String, onStep: (step: Int) -> Unit = {}): ZoneDownload = busy.withLock {
        fetch(zoneCode, onStep)
    }

    /**
     * Stiahne rozdiel od poslednej synchronizácie a zlúči ho do aktívnej relácie.
     * Vráti false, ak práve beží iné sťahovanie, žiadna relácia nie je aktívna,
     * od posledného obnovenia neuplynulo [minGapMs] alebo server rozdiel nevrátil.
     */
    suspend fun refresh(minGapMs: Long = REFRESH_GAP_MS): Boolean {
        // tryLock does not wait: while a download holds the lock, refresh returns false at once.
        // The finally below runs only after the lock was actually taken.
        if (!busy.tryLock()) return false
        try {
            val session = store.active() ?: return false
            val now = store.now()
            if (now - session.refreshedAt < minGapMs) return false
            val result = zoneDelta(
                repository = repository,
                zoneCode = session.zoneCode,
                sinceIso = nowIso(session.syncedAt - SKEW_MS),
            )
            val delta = (result as? WmsResult.PickListLoaded)?.list ?: return false
            // If the snapshot request fails, the stored snapshot is kept and the refresh still
            // succeeds.
            val claimedAt = when (val snap = zoneSnapshot(repository, session.zoneCode)) {
                is WmsResult.ZoneSnapshotLoaded -> snap.snapshot
                else -> session.snapshot
            }
            val updated = merged(session, delta, claimedAt, store.lines.value.keys)
                .copy(refreshedAt = now)
            // The size is the JSON length in characters of a copy that still holds the previous
            // encodedSize, not the final value.
            val withSize = updated.copy(encodedSize = json.encodeToString(updated).length)
            store.save(withSize)
            return true
        } finally {
            busy.unlock()
        }
    }

    /**
     * Uvoľní zónu na serveri a až potom zahodí lokálnu zónovú reláciu.
     */
    suspend fun release() {
        // Server release comes first. If it throws, the local session stays.
        releaseZone(repository)
        store.release()
    }

    /** Uvoľní zónu len vtedy, keď zónová relácia žije. */
    suspend fun releaseIfActive() {
        if (store.active() == null) return
        release()
    }

    private suspend fun fetch(zoneCode: String, onStep: (Int) -> Unit): ZoneDownload {
        // Loads the store first so the carried line keys below reflect what is saved on the phone.
        store.load()
        onStep(0)
        val scope = PickScope.Zone(zoneCode)
        val listResult = repository.pickListMobile(scope = scope)
        if (listResult !is WmsResult.PickListLoaded) return fail(listResult)
        val list = listResult.list
        onStep(1)

        // Otvorené línie zóny bez tých, ktoré už telefón drží lokálne.
        val carried = store.lines.value.keys
        val zoneOpenLines = list.rows
            .flatMap { row ->
                row.lines
                    .filter { it.zoneOpen() }
                    .filter { it.lineId !in carried }
                    .map { it.lineId }
            }
            .take(MAX_LINES)
        // An empty zone returns before any snapshot or claim request.
        if (zoneOpenLines.isEmpty()) return ZoneDownload.Empty

        val snap = zoneSnapshot(repository, zoneCode)
        if (snap !is WmsResult.ZoneSnapshotLoaded) return fail(snap)
        val snapshot = snap.snapshot
        onStep(2)

        // Server rozhodne, ktoré línie sú pridelené tomuto telefónu.
        val claimed = claimPickLines(repository, zoneOpenLines)
        if (claimed !is WmsResult.PickLinesClaimed) return fail(claimed)
        // If the server grants no lines, the result is Empty rather than a failure.
        val granted = claimed.claim.claimed.toSet().ifEmpty { return ZoneDownload.Empty }

        // Riadok bez jedinej pridelenej línie sa do relácie nedostane.
        val collected = list.rows.mapNotNull { row ->
            val lines = row.lines.filter { it.lineId in granted }
            if (lines.isEmpty()) null else row.copy(lines = lines)
        }
        val claim = list.copy(rows = collected)

        val now = store.now()
        // The expiry is capped at 8 hours (28,800,000 ms) from now. A missing or unparsable value
        // also gives now + 8 hours.
        val expiresAt = parseIso(claimed.claim.claimExpiresAt)
            ?.coerceAtMost(now + 28_800_000L)
            ?: (now + 28_800_000L)
        val draft = ZoneSession(
            zoneCode = zoneCode,
            syncedAt = now,
            expiresAt = expiresAt,
            claim = claim,
            snapshot = snapshot,
            lineIds = granted.toList(),
        )
        val session = draft.copy(encodedSize = json.encodeToString(draft).length)
        store.save(session)
        onStep(3)
        return ZoneDownload.Done(session)
    }

    private fun fail(r: WmsResult): ZoneDownload = when (r) {
        is WmsResult.Offline -> ZoneDownload.NoLink
        is WmsResult.Error -> ZoneDownload.Failed(r.message)
        is WmsResult.Denied -> ZoneDownload.Failed(r.message)
        else -> ZoneDownload.Failed(null)
    }

    /** Odstráni zlomky sekúnd, „Z“ nahradí „+00:00“ a čas rozparsuje; pri chybe vráti null. */
    private fun parseIso(raw: String?): Long? {
        if (raw.isNullOrBlank()) return null
        // For example, ".123Z" becomes "+00:00", which the XXX pattern accepts.
        val trimmed = raw.replace(Regex("\\.\\d+"), "").replace("Z", "+00:00")
        return runCatching {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
                .parse(trimmed)?.time
        }.getOrNull()
    }

    private companion object {
        /** Najviac línií na jedno stiahnutie zóny. */
        const val MAX_LINES = 500
        /** Predvolený najkratší odstup medzi dvoma obnoveniami. */
        const val REFRESH_GAP_MS = 60_000L
        /** Rezerva odčítaná od času poslednej synchronizácie pri žiadosti o rozdiel. */
        const val SKEW_MS = 60_000L

        val json: Json = Json { ignoreUnknownKeys = true }
    }
}
