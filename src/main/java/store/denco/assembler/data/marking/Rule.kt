/*
 * Pairs a Tone with a string resource id for its hint.
 */
package store.denco.assembler.data.marking

import androidx.annotation.StringRes

internal data class Rule(
    val tone: Tone,
    @StringRes val hintRes: Int,
)
