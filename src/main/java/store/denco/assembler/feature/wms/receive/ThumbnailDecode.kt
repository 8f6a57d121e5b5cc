/*
 * Decodes an image file at quarter width and height into a Compose bitmap, returning null when
 * decoding fails or throws.
 */
package store.denco.assembler.feature.wms.receive

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

private fun decodeThumbnail(path: String): ImageBitmap? = runCatching {
    val options = BitmapFactory.Options().apply { inSampleSize = 4 }
    BitmapFactory.decodeFile(path, options)?.asImageBitmap()
}.getOrNull()
