package store.denco.assembler.feature.picking.search

/**
 * Stable `testTag` identifiers for the pick-search composables — plain `const val`s so tests and
 * components share the same string.
 */
object PickSearchTags {
    /**
     * Every value starts with "pick_search_", which keeps these tags apart from tags used on other
     * screens. Keep the values distinct: a lookup by tag matches every node that carries the
     * string, so a duplicate breaks single-node lookups. Because these are const, each string is
     * inlined where it is used, so a change needs tests and components rebuilt together.
     */
    const val SCREEN = "pick_search_screen"

    /** The whole-screen summary tap-bar. */
    const val BAR = "pick_search_bar"

    /** The summary line inside the bar. */
    const val SUMMARY = "pick_search_summary"

    /** The live counters. */
    const val COUNTERS = "pick_search_counters"

    /** The dominant place/verdict block. */
    const val PLACE = "pick_search_place"

    /** The verdict glyph organ. */
    const val ORGANS = "pick_search_organs"

    /** The verdict hint line in the organ. */
    const val HINT = "pick_search_hint"

    /** The answer block. */
    const val ANSWER = "pick_search_answer"

    /** The second answer variant. */
    const val ANSWER_SECOND = "pick_search_answer_second"

    const val MANUAL = "pick_search_manual"

    /** The not-yet-arrived placeholder. */
    const val SEEKING = "pick_search_seeking"

    /** The "nowhere" transient replacing the whole answer. */
    const val NOWHERE = "pick_search_nowhere"

    /** The place notice. */
    const val NOTICE_PLACE = "pick_search_notice_place"

    /** The primary take action. */
    const val TAKE = "pick_search_take"

    /** The locked take action. */
    const val TAKE_LOCKED = "pick_search_take_locked"

    /** The "place unknown" answer action. */
    const val PLACE_UNKNOWN = "pick_search_place_unknown"

    /** The per-found-position line. */
    const val CELLS_LINE = "pick_search_cells_line"

    /** The buffer hint. */
    const val CELLS_BUFFER_HINT = "pick_search_cells_buffer_hint"

    /** The end-state header. */
    const val CELLS_HEADER = "pick_search_cells_header"

    /** One per-found-position row in the end-state body. */
    const val CELLS_ROW = "pick_search_cells_row"

    /** The footer. */
    const val CELLS_FOOTER = "pick_search_cells_footer"

    /** The empty (0 found) line in the footer. */
    const val CELLS_EMPTY = "pick_search_cells_empty"

    /** The mismatch badge. */
    const val CELLS_BADGE = "pick_search_cells_badge"

    /** The circle sign. */
    const val SIGN_CIRCLE = "pick_search_sign_circle"

    /** The diamond sign. */
    const val SIGN_DIAMOND = "pick_search_sign_diamond"

    /** The bar sign. */
    const val SIGN_BAR = "pick_search_sign_bar"
}
