package store.denco.assembler.feature.wms.inventory

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Связывает действия экранов с [InventoryViewModel]; необязательные колбэки по умолчанию ничего не делают. */
fun InventoryViewModel.actions(
    onClose: () -> Unit,
    openHunt: () -> Unit,
    openClient: () -> Unit,
    openConfirm: () -> Unit = {},
    onFoundHere: (entity: String, value: String) -> Unit = { _, _ -> },
) = InvActions(
    back = { if (!back()) onClose() },
    tab = ::tab,
    tasksTab = ::tasksTab,
    open = { open(it) },
    noLabel = ::noLabel,
    dismissAlert = ::dismiss,
    chooseRound = ::roundChoice,
    openKeypad = ::openKeypad,
    digit = ::digit,
    backspace = ::backspace,
    keypadOk = ::keypadOk,
    allBoxes = ::allBoxes,
    countAnyway = ::countAnyway,
    done = ::done,
    doneAnyway = ::doneAnyway,
    allEmpty = ::allEmpty,
    select = ::select,
    recount = ::recount,
    countRest = ::countRest,
    search = ::search,
    askReason = ::askReason,
    apply = ::apply,
    retry = ::retry,
    toSummary = ::toSummary,
    close = ::close,
    toggleMatched = ::toggleMatched,
    goHunt = openHunt,
    goClient = openClient,
    goConfirm = openConfirm,
    acceptFound = {
        val found = surplusAuto()
        if (found != null) {
            // The callback fires only when surplusAuto() returns a pair. On null, nothing happens.
            val (entity, value) = found
            // This runs before onFoundHere, so the view model records the opening before the
            // caller's handler runs.
            foundOpened()
            onFoundHere(entity, value)
        }
    },
)

// ── константы и форматтеры ──────────────────
private const val DASH = 14f
/**
 * Matches the parse pattern's length: 10 date characters, one 'T', and 8 time characters.
 */
private const val ISO_SECONDS = 19
private const val RECENT = 5
private const val SKELETONS = 3

/**
 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. UTC and Locale.ROOT
 * keep parsing independent of device settings.
 */
private val isoIn = object : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
}
