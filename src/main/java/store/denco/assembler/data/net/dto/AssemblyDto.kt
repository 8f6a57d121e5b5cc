package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * The assembly that holds an order: its id, the order it belongs to and whether it is still
 * active. Callers read the flag as [isActive].
 */
@Serializable
data class AssemblyDto(
    val id: Int,
    val orderId: Int,
    val active: Boolean = false,
) {
    val isActive: Boolean get() = active
}
