package store.denco.assembler.core

/** Upper bound for names in a signal banner. */
const val SIGNAL_NAME_MAX = 100

/** Window within which consecutive «нет позиции» events merge into the open strip. */
const val SIGNAL_SHOW_MS = 3_000L

/**
 * Reduce one scan event into the banner state. [seen] tracks which «уже взяли» hunt ids were
 * already shown; [now] is an injectable clock.
 */
fun reduceSignal(
    prev: SignalStrip?,
    seen: Set<String>,
    e: InventorySignalEvent,
    now: Long,
): Pair<SignalStrip?, Set<String>> =
    if (e.already) {
        // A hunt id already in seen leaves the banner and set unchanged, so each id is shown once.
        if (e.huntId in seen) prev to seen
        else {
            // A null name gives an empty list, never a null entry.
            val names = listOfNotNull(e.name)
            SignalStrip(e, 1, names, now) to (seen + e.huntId)
        }
    } else {
        // A run stays open only while it is a «нет позиции» strip younger than SIGNAL_SHOW_MS. For
        // example, shownAt 1000 merges at now 3999 but starts fresh at 4000. A merge resets
        // shownAt, so each event extends the window.
        val openRun = prev != null && !prev.event.already && (now - prev.shownAt) < SIGNAL_SHOW_MS
        if (openRun) {
            val run = prev as SignalStrip
            val names = (run.names + listOfNotNull(e.name)).distinct()
            // merge into the open run: one more event, names without duplicates
            SignalStrip(e, run.count + 1, names, now) to seen
        } else {
            // no open run (none, or elapsed) → fresh run
            val names = listOfNotNull(e.name)
            SignalStrip(e, 1, names, now) to seen
        }
    }
