/*
 * Draws the fixed artwork and text of a remark label onto a 464×320 white bitmap and packs it into
 * a one-bit ZPL ^GFA graphic field. renderGfa runs each draw step on one canvas in order, and
 * recycles the bitmap in finally even if encoding throws. render passes that field to
 * RemarkLabelZpl, which wraps it with the DataMatrix and the label framing.
 */
package store.denco.assembler.data.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import store.denco.assembler.R
import store.denco.assembler.data.crpt.CrptCode

@Singleton
class RemarkLabelRenderer @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    fun render(code: CrptCode): String = RemarkLabelZpl.buildRemarkZpl(code, renderGfa(code))

    fun renderGfa(code: CrptCode): String {
        val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        try {
            val c = Canvas(bmp).apply { drawColor(Color.WHITE) }
            drawDivider(c)
            drawCrptMark(c)
            drawText(c)
            drawTextValues(c, code)
            drawDencoWordmark(c)
            return encodeGfa(bmp)
        } finally {
            bmp.recycle()
        }
    }

    private fun drawDivider(c: Canvas) {
        val p = Paint().apply { color = Color.BLACK; style = Paint.Style.FILL }
        c.drawRect(221f, 56f, 223f, 264f, p)
    }

    /**
     * A black 40×40 square with a white, round-capped check mark stroked over it.
     */
    private fun drawCrptMark(c: Canvas) {
        val bg = Paint().apply { color = Color.BLACK; style = Paint.Style.FILL; isAntiAlias = true }
        c.drawRect(216f, 54f, 256f, 94f, bg)
        val stroke = Paint().apply {
            color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 5f
            strokeCap = Paint.Cap.ROUND; isAntiAlias = true
        }
        val check = Path().apply { moveTo(224f, 75f); lineTo(232f, 84f); lineTo(248f, 63f) }
        c.drawPath(check, stroke)
    }

    /**
     * Loaded once per instance; falls back to the system sans-serif when the font resource
     * resolves to null.
     */
    private val geistFace: Typeface =
        ResourcesCompat.getFont(context, R.font.geist_variable) ?: Typeface.SANS_SERIF

    private fun textPaint(capDots: Float, bold: Boolean, upper: Boolean): Paint {
        val base = if (bold) Typeface.BOLD else Typeface.NORMAL
        val paint = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            typeface = Typeface.create(geistFace, base)
            // Scales the text so its cap height equals capDots: 13 dots gives a textSize of about
            // 18.3.
            textSize = capDots * CAP_TO_SIZE
        }
        return paint
    }

    private fun drawLine(c: Canvas, s: String, x: Float, top: Float, p: Paint) {
        // Canvas draws from the baseline, so the cap height (textSize × 0.71) is added to the top:
        // cap 13 at top 60 puts the baseline near y 73.
        c.drawText(s, x, top + p.textSize * CAP_HEIGHT_EM, p)
    }

    private fun drawText(c: Canvas) {
        drawLine(
            c, context.getString(R.string.data_remark_label_crpt_eyebrow),
            264f, 60f, textPaint(13f, bold = true, upper = true),
        )
        drawLine(c, "GTIN · 01", 216f, 107f, textPaint(13f, bold = true, upper = true))
        drawLine(c, "S/N · 21", 216f, 179f, textPaint(13f, bold = true, upper = true))
    }

    private fun drawTextValues(c: Canvas, code: CrptCode) {
        drawLine(c, code.gtin, 216f, 127f, textPaint(18f, bold = false, upper = false))
        val serial = code.serial
        if (serial.length <= 13) {
            drawLine(c, serial, 216f, 199f, textPaint(16f, bold = false, upper = false))
        } else {
            val p = textPaint(16f, bold = false, upper = false)
            drawLine(c, serial.substring(0, 13), 216f, 199f, p)
            drawLine(c, serial.substring(13), 216f, 219f, p)
        }
    }

    private fun drawDencoWordmark(c: Canvas) {
        // Bold wordmark, 12 dots cap height, cap top at y=271, left edge at x=356
        val p = textPaint(12f, bold = true, upper = true).apply { letterSpacing = 0.08f }
        drawLine(c, "DENCO", 356f, 271f, p)
    }

    private fun encodeGfa(bmp: Bitmap): String {
        // Pixels are read row-major, so pixel (x, y) sits at y*W + x.
        val pixels = IntArray(W * H)
        bmp.getPixels(pixels, 0, W, 0, 0, W, H)
        val hex = StringBuilder(ROW_BYTES * H * 2 + 32)
        for (y in 0 until H) {
            val row = y * W
            for (b in 0 until ROW_BYTES) {
                var byte = 0
                for (bit in 0 until 8) {
                    val x = b * 8 + bit
                    if (x >= W) continue
                    val p = pixels[row + x]
                    // Integer luma with 0.299/0.587/0.114 weights; white gives 255 and leaves the
                    // bit clear, while black gives 0 and sets it.
                    val luma = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
                    // The leftmost pixel of each group of eight maps to the most significant bit,
                    // as ^GFA expects.
                    if (luma < THRESHOLD) byte = byte or (1 shl (7 - bit))
                }
                hex.append("0123456789ABCDEF"[byte ushr 4]).append("0123456789ABCDEF"[byte and 0xF])
            }
        }
        // 58 bytes per row times 320 rows is 18560, given as both the binary byte count and the
        // field byte count; the hex string holds twice that many characters.
        val total = ROW_BYTES * H
        return "^FO0,0^GFA,$total,$total,$ROW_BYTES,$hex"
    }

    private companion object {
        const val W = 464
        const val H = 320
        const val ROW_BYTES = W / 8
        const val THRESHOLD = 128
        // Geist cap height (0.71 em); places text by its cap top rather than its baseline
        const val CAP_HEIGHT_EM = 0.71f
        // Text size needed for a given cap height in dots
        const val CAP_TO_SIZE = 1f / 0.71f
    }
}
