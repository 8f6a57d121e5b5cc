/*
 * Pass actions with optional move keys; GiveBoxes and Spread share one key, and Recount and Remove
 * have none.
 */
package store.denco.assembler.feature.inspector

/** Действие паса. */
enum class PassAction(val moveKey: String? = null) {
    Move("move"),
    AddBoxes("add"),
    GiveBoxes("split"),
    Spread("split"),
    Unpack("unpack"),
    History("history"),
    Recount,
    Remove,
}
