/*
 * Draws a barcode-scanning illustration on a Compose Canvas in a fixed 200×110 design space,
 * showing either a single labeled item or a shelf row. ScanIllustration scales the canvas by
 * height and centers the grid horizontally, then delegates to item or shelf. Both build shapes
 * with roundRect and finish with corner brackets and an accent scan line. Colors come from the
 * theme palette, except the shelf label.
 */
package store.denco.assembler.ui.component.rz

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.rzPalette
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/** Canvas 內插圖尺寸定數。 */
private const val GRID_W = 200f
private const val GRID_H = 110f
private const val BRACKET = 3.5f

private val BARS = floatArrayOf(3f, 2f, 4f, 2f, 3f, 5f, 2f, 3f, 4f, 2f, 3f, 2f, 4f)

/**
 * 掃瞄情境插圖（200×110 視窗，依高度縮放並水平置中）。
 * item = 單件標籤；shelf = 貨架整排。隨主題 palette 著色。
 */
@Composable
fun ScanIllustration(shelf: Boolean, modifier: Modifier = Modifier) {
    val pal = rzPalette()
    Canvas(modifier.fillMaxWidth().height(Rz.illH)) {
        // k maps grid units to pixels by height; a 220px-tall canvas gives k = 2.
        val k = size.height / GRID_H
        withTransform({
            scale(k, k, Offset.Zero)
            // The offset is in scaled units: at 600px width and k = 2 the canvas is 300 units
            // wide, so left = (300 − 200) / 2 = 50. When width/k is below 200 the offset goes
            // negative and the sides are cut off.
            translate(left = (size.width / k - GRID_W) / 2f, top = 0f)
        }) {
            if (shelf) this.shelf(pal) else item(pal)
        }
    }
}

private fun DrawScope.roundRect(
    color: Color,
    x: Float, y: Float, w: Float, h: Float, r: Float,
) {
    drawRoundRect(color, Offset(x, y), Size(w, h), CornerRadius(r))
}

/** 四角落的 L 形方框（取景線段）。 */
private fun DrawScope.brackets(
    pal: RzPalette,
    l: Float, t: Float, r: Float, b: Float,
) {
    val c = pal.acc
    val arm = 14f
    // Each corner is paired with x and y signs, so both 14-unit arms point inward from that
    // corner.
    listOf(
        Offset(l, t) to (1f to 1f),
        Offset(r, t) to (-1f to 1f),
        Offset(l, b) to (1f to -1f),
        Offset(r, b) to (-1f to -1f),
    ).forEach { (p, d) ->
        drawLine(c, p, Offset(p.x + d.first * arm, p.y), BRACKET, StrokeCap.Round)
        drawLine(c, p, Offset(p.x, p.y + d.second * arm), BRACKET, StrokeCap.Round)
    }
}

private fun DrawScope.item(pal: RzPalette) {
    roundRect(pal.overlay, 66f, 22f, 68f, 64f, 10f)
    roundRect(pal.spot, 66f, 22f, 68f, 14f, 6f)
    // The bars total 39 plus 12 gaps of 1, so they span 74.5–125.5, centered in the card's 66–134.
    var x = 74.5f
    for ((i, w) in BARS.withIndex()) {
        // Bars at indices 0, 3, 6, 9 and 12 span y 48–74, while the rest span 44–76.
        val tall = i % 3 == 0
        drawRect(pal.t2, Offset(x, if (tall) 48f else 44f), Size(w, if (tall) 26f else 32f))
        x += w + 1f
    }
    brackets(pal, 50f, 10f, 150f, 98f)
    // The 3-unit scan line overhangs the card by 20 units on each side (46–154 versus 66–134).
    roundRect(pal.acc, 46f, 52f, 108f, 3f, 1.5f)
}

private fun DrawScope.shelf(pal: RzPalette) {
    roundRect(pal.spot, 12f, 6f, 6f, 98f, 3f)
    roundRect(pal.spot, 182f, 6f, 6f, 98f, 3f)
    roundRect(pal.overlay, 30f, 36f, 42f, 32f, 7f)
    roundRect(pal.overlay, 82f, 24f, 34f, 44f, 7f)
    roundRect(pal.overlay, 126f, 42f, 44f, 26f, 7f)
    roundRect(pal.line2, 12f, 68f, 176f, 8f, 4f)
    // 標籤底色與條碼線用固定的核心色，不隨主題變化。
    roundRect(PrimitiveTokens.neutral50, 66f, 80f, 68f, 22f, 4f)
    val seg = listOf(2f, 1f, 3f, 1f, 2f, 1f, 3f, 1f, 2f, 1f, 3f, 2f)
    // The 12 segments total 22 units plus 11 gaps of 2, so the code runs from 70 to 114 inside the
    // 66–134 label.
    var x = 70f
    for (w in seg) {
        drawRect(PrimitiveTokens.neutral950, Offset(x, 84f), Size(w, 9f))
        x += w + 2f
    }
    // The brackets frame the label (66–134 × 80–102) with a margin of 4–6 units.
    brackets(pal, 60f, 76f, 140f, 104f)
    roundRect(pal.acc, 56f, 90f, 88f, 2.5f, 1.2f)
}
