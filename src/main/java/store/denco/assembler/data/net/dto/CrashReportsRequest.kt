/*
 * Serializable wrapper whose single reports field carries a list of crash report DTOs as one
 * payload.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class CrashReportsRequest(
    val reports: List<CrashReportDto>,
)
