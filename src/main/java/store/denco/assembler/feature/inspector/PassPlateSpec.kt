package store.denco.assembler.feature.inspector

import androidx.compose.ui.text.AnnotatedString

/** The rejection plate as plain data. */
data class PassPlateSpec(
    val level: PassLevel,
    val kind: String,
    /** "Where it landed" line, or null. */
    val where: AnnotatedString?,
    val code: String,
    /** Three counts shown on the plate, or null. */
    val numbers: Triple<Int, Int, Int>?,
    /** Owner line, or null. */
    val owner: AnnotatedString?,
)
