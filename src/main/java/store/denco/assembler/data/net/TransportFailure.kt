package store.denco.assembler.data.net

import androidx.annotation.StringRes

/** Classified transport failure: a stable [code] and its user-facing message. */
data class TransportFailure(val code: String, @StringRes val messageRes: Int)
