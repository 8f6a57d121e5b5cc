package store.denco.assembler.data.scan

import store.denco.assembler.data.net.dto.ScanFeedDto

/**
 * Result of a scan feed request: either the [ScanFeedDto] or an error
 * message with an optional error code.
 */
sealed interface ScanFeedResult {
    data class Success(val feed: ScanFeedDto) : ScanFeedResult
    /**
     * code is null when the failure carries no error code.
     */
    data class Error(val message: String, val code: String? = null) : ScanFeedResult
}
