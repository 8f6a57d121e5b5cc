/*
 * Lists three badge style values; declaration order fixes each value's ordinal and comparison
 * order.
 */
package store.denco.assembler.feature.home

internal enum class BadgeStyle {
    Navy,

    CzLogo,

    Neutral,
}
