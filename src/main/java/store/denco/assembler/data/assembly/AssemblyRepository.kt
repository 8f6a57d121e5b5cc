package store.denco.assembler.data.assembly

import kotlinx.serialization.json.Json
import kotlinx.serialization.decodeFromString
import store.denco.assembler.data.net.dto.AssemblyResultDto

/** Lenient json: unknown keys are ignored. */
private val json = Json { ignoreUnknownKeys = true }

/** Parse an already-read JSON body; null when it can't be parsed. */
internal fun parseAssemblyResultDto(jsonString: String): AssemblyResultDto? =
    try {
        // Any decoding exception, such as malformed JSON or a missing required field, ends up as
        // null.
        json.decodeFromString<AssemblyResultDto>(jsonString)
    } catch (e: Exception) {
        // The exception is dropped, so callers only see null.
        null
    }

/** The failure message of any non-Success outcome, null on Success. */
val AssemblyResult.failureMessage: String?
    get() = when (this) {
        is AssemblyResult.Success -> null
        is AssemblyResult.Ownership -> message
        is AssemblyResult.Guard -> message
        is AssemblyResult.NotFound -> message
        is AssemblyResult.StateError -> message
        is AssemblyResult.Error -> message
    }
