package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Visibilità dello scan (wire `snake_case`): tipo di ambito (`scope_kind`), tenant proprietari
 *  (`owner_tenants`), magazzini coinvolti (`warehouses`, opzionale), completezza (`complete`)
 *  con gli eventuali `limits` e una nota opzionale (`note`). */
@Serializable
data class ScanVisibilityDto(
    @SerialName("scope_kind") val scopeKind: String = "",
    @SerialName("owner_tenants") val ownerTenants: Int = 0,
    val warehouses: Int? = null,
    val complete: Boolean = true,
    val limits: List<String> = emptyList(),
    val note: String? = null,
)
