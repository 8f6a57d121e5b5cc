package store.denco.assembler.feature.wms.receive

import androidx.compose.ui.graphics.Color

/** What the main block paints. */
data class PutView(
    val bg: Color,
    /** The state word. */
    val word: String,
    /** Where to put it. */
    val into: String? = null,
    /** Size line. */
    val size: String? = null,
    /** Model line. */
    val model: String? = null,
    /** The quantity to show. */
    val qty: Int? = null,
    /** The scanned code, when there is one. */
    val code: String? = null,
    val pallet: Boolean = false,
    /** Client box mark. */
    val clientBox: Boolean = false,
    /** One optional extra line. */
    val note: String? = null,
    /** Optional detail text. */
    val detail: String? = null,
    val wordColor: Color = Color.White,
    /** Plain look instead of the saturated block. */
    val plain: Boolean = false,
)
