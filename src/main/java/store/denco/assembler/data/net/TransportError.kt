package store.denco.assembler.data.net

import android.content.Context
import kotlinx.serialization.json.Json
import retrofit2.HttpException
import store.denco.assembler.R
import store.denco.assembler.data.auth.SessionBus
import java.io.IOException
import java.util.concurrent.CancellationException

/*
 * Shared classification of transport-level failures, used to map raw
 * exceptions to user-facing messages: HTTP 401 means the session expired,
 * HTTP 502–504 means the backend is temporarily unavailable, and any other
 * network I/O failure means the device is offline. Non-I/O exceptions are
 * left to the caller's domain-specific fallback.
 */

/** Failure codes carried by [TransportFailure]. */
const val CODE_NO_CONNECTION = "no_connection"

const val CODE_SESSION_EXPIRED = "session_expired"
const val CODE_SERVICE_UNAVAILABLE = "service_unavailable"

val SERVICE_UNAVAILABLE_MESSAGE: Int = R.string.error_service_unavailable
val NO_CONNECTION_MESSAGE: Int = R.string.repo_transport_generic

internal val errorJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * Maps a transport-level [e] to its classified failure. Returns null for
 * anything that isn't an HTTP/IO failure, so the caller keeps its own
 * domain-specific fallback.
 */
fun transportFailure(e: Throwable): TransportFailure? = when {
    // Order matters: both HTTP branches run before the IOException check. Any other HTTP status,
    // such as 500 or 404, returns null, because HttpException is not an IOException.
    e is HttpException && e.code() == 401 ->
        TransportFailure(CODE_SESSION_EXPIRED, SessionBus.EXPIRED_MESSAGE)
    // The range is inclusive, so it covers 502, 503 and 504; 500 and 501 return null.
    e is HttpException && e.code() in 502..504 ->
        TransportFailure(CODE_SERVICE_UNAVAILABLE, SERVICE_UNAVAILABLE_MESSAGE)
    // Also catches timeouts and unknown-host failures, since those are IOException subclasses.
    e is IOException ->
        TransportFailure(CODE_NO_CONNECTION, NO_CONNECTION_MESSAGE)
    else -> null
}

/**
 * Resolves a transport-level [e] to its full user-facing message: the
 * classified description when [transportFailure] has one, otherwise [fallback]
 * combined with the HTTP status code when the cause is an HTTP failure,
 * bare [fallback] for anything else.
 */
fun Context.transportText(e: Throwable, fallback: Int): String =
    transportFailure(e)?.let { getString(it.messageRes) }
        ?: (e as? HttpException)?.let { getString(R.string.error_with_code, getString(fallback), it.code()) }
        ?: getString(fallback)

/**
 * Lifts an HTTP-error [e] into an [HttpFailure] for status/body-aware
 * handling; null for anything that is not an HTTP response failure.
 */
fun httpFailure(e: Throwable): HttpFailure? = when (e) {
    is HttpException -> HttpFailure(
        code = e.code(),
        body = runCatching { e.response()?.errorBody()?.string() }.getOrNull(),
        headers = runCatching { e.response()?.headers() }.getOrNull(),
    )
    else -> null
}

/**
 * Runs an API [block], funnelling both outcomes into [R]: an HTTP error
 * response goes to [onHttp] — return a mapped result, or null to fall
 * through to the transport handling — and anything else (transport failure,
 * serialization error) to [onTransport]. Cancellation is always rethrown so
 * coroutine cancellation is never swallowed.
 */
suspend fun <R> apiCall(
    onHttp: (HttpFailure) -> R?,
    onTransport: (Throwable) -> R,
    block: suspend () -> R,
): R = try {
    block()
} catch (ce: CancellationException) {
    // This catch must come before the Throwable catch. Kotlin's coroutine CancellationException is
    // this same JVM type, and swallowing it would turn cancellation into an onTransport result.
    throw ce
} catch (cause: Throwable) {
    // If onHttp returns null, the same HttpException goes on to onTransport, which can still
    // classify 401 or 502–504 through transportFailure.
    httpFailure(cause)?.let { onHttp(it) } ?: onTransport(cause)
}
