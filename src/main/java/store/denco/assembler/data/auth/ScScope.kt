package store.denco.assembler.data.auth

/**
 * Claim `active_org.warehouses[]` w JWT — lista magazynów przypisanych do konta.
 * FAIL-CLOSED: brak claima lub pusta lista → [ScScope.None]. "No claim ≠ all".
 */
sealed interface ScScope {
    data class Authorized(val warehouses: List<ScWarehouse>) : ScScope {
        val allIds: List<Int> get() = warehouses.map(ScWarehouse::id)
    }

    /**
     * Covers both a missing claim and an empty list. It never means every warehouse.
     */
    object None : ScScope
}
