package store.denco.assembler.ui

/**
 * Discrete navigation tiers driven by available width.
 *
 * - [Compact]  : `< 600 dp`.
 * - [Medium]   : `600 dp .. < 840 dp`.
 * - [Expanded] : `>= 840 dp`.
 *
 * Screens whose layout depends on width should consume this enum instead of
 * re-deriving breakpoints.
 */
enum class WidthClass {
    /**
     * Entries run narrowest to widest, so ordinals grow with width.
     */
    Compact,
    Medium,
    Expanded,
}
