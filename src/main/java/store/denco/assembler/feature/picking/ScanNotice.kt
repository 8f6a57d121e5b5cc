package store.denco.assembler.feature.picking

/** The transient band's line shown after a scan. `kind` colours the band;
 * `rackDone` marks the rack's completion verdict. `place`/`crpt` bind to the row the
 * code resolved to. */
data class ScanNotice(
    val text: String,
    val kind: Kind,
    val rackDone: Boolean = false,
    val place: PlaceCopy? = null,
    val detail: String? = null,
    val crpt: Boolean = false,
    val jump: PickJump? = null,
    val takeHere: PickTakeHere? = null,
    /** The recovery-band action kind. Null = not a recovery band. */
    val feel: PickFeel? = null,
    /** The Undo snapshot of the last band this scan painted. */
    val undo: PickUndo? = null,
) {
    /**
     * Ok, Repeat and Error set the band's colour; kind has no default, so every notice must pick
     * one.
     */
    enum class Kind { Ok, Repeat, Error }
}
