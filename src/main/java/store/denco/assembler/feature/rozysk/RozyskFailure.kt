package store.denco.assembler.feature.rozysk

/**
 * Failure taxonomy. Transport failures (offline/session) are distinct from semantic ones; [retryable]
 * marks the kinds worth sending again.
 */
data class RozyskFailure(
    val kind: Kind,
    val detail: String? = null,
) {
    enum class Kind { Offline, Session, Unavailable, Refused, Other }

    /**
     * Session and Refused are left out, so those failures are not sent again.
     */
    val retryable: Boolean get() = kind == Kind.Offline || kind == Kind.Unavailable || kind == Kind.Other
}
