/*
 * Serializable payload holding a single integer under the key assemblyId.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssemblyIdRequest(
    val assemblyId: Int
)
