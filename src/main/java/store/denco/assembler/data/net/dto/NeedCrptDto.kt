/*
 * Holds a single Boolean needCrpt flag, which kotlinx.serialization encodes under its property
 * name.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class NeedCrptDto(val needCrpt: Boolean)
