/*
 * Pairs a Tone with a string resource id for its hint.
 */
package store.denco.assembler.data.marking

import androidx.annotation.StringRes

private data class Rule(
    val tone: Tone,
    @StringRes val hintRes: Int,
)
