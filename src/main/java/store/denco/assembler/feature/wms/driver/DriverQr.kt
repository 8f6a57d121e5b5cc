/*
 * Encodes a link with ZXing into a fixed 512 by 512 bit matrix, then copies it pixel by pixel into
 * an ARGB bitmap that Compose can draw.
 */
package store.denco.assembler.feature.wms.driver

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

private const val QR_PX = 512

/** The point's pickup link as a QR picture, black on white. */
internal fun qrImage(link: String): ImageBitmap {
    val m = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_PX, QR_PX)
    // Index i maps to column i % 512 and row i / 512. This matches the row-major pixel order that
    // createBitmap reads.
    val px = IntArray(QR_PX * QR_PX) { i -> if (m[i % QR_PX, i / QR_PX]) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(px, QR_PX, QR_PX, Bitmap.Config.ARGB_8888).asImageBitmap()
}
