/*
 * Bundles a crash's tag and stack trace with occurrence time, app version and device data for
 * JSON, with four fields renamed to snake_case keys.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CrashReportDto(
    val tag: String,
    val stacktrace: String,
    @SerialName("occurred_at_ms") val occurredAtMs: Long,
    @SerialName("version_code") val versionCode: Int,
    @SerialName("device_model") val deviceModel: String,
    @SerialName("sdk_int") val sdkInt: Int,
)
