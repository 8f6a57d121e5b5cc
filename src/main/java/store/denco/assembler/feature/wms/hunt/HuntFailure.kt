package store.denco.assembler.feature.wms.hunt

/** Why a delivered hunt count did NOT complete. */
data class HuntFailure(
    val kind: Kind,
    /** Raw message, if any. */
    val detail: String? = null,
    /** Server error code, if any. */
    val code: String? = null,
) {
    /**
     * Only Offline, Unavailable and Other count as retryable; Session and Refused never do.
     */
    enum class Kind { Offline, Session, Unavailable, Refused, Other }

    /** Whether the count is worth retrying. */
    val retryable: Boolean
        get() = kind == Kind.Offline || kind == Kind.Unavailable || kind == Kind.Other
}
