/*
 * Kotlinx-serializable version record holding an integer code, a name and a mandatory flag.
 */
package store.denco.assembler.data.update

import kotlinx.serialization.Serializable

@Serializable
data class VersionDto(val versionCode: Int, val versionName: String, val mandatory: Boolean)
