package store.denco.assembler.feature.inspector

/**
 * Where the inspector sends the user after a pass, as plain data.
 */
sealed interface PassRoute {
    data class Recount(val locationId: String) : PassRoute

    data class Move(val code: String, val action: String) : PassRoute

    /**
     * Only Remove accepts a null locationId; Recount always requires one.
     */
    data class Remove(val locationId: String?, val placeCode: String) : PassRoute
}
