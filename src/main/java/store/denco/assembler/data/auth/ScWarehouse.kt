package store.denco.assembler.data.auth

/** Magazyn w claimie `active_org.warehouses[]`; tylko `id` gwarantowany na każdym kształcie. */
data class ScWarehouse(val id: Int, val name: String, val primary: Boolean = false)
