/*
 * Fits an article code and a barcode into one row width by shortening them step by step, then
 * draws them. rowMeta tries candidate strings against a caller-given fits check. middleEllipsis
 * shortens the article, and metaOf splits off the barcode's last META_TAIL characters. RowMeta
 * supplies the check by measuring text in pixels against the box width, either as one line when
 * dense or as two stacked lines otherwise, and draws the barcode tail in bold.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import store.denco.assembler.R
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Longest barcode suffix tried once the article has reached its minimum length; ART_MIN is the
 * length below which the article is never shortened.
 */
private const val BC_KEEP_MAX = 12
private const val ART_MIN = 8

const val META_TAIL = 4

private const val ELL: String = "…"

/**
 * Shortens the article first, then the barcode, until [fits] accepts the pair;
 * the last [META_TAIL] barcode characters are split off for highlighting.
 */
internal fun rowMeta(article: String, barcode: String, fits: (a: String, b: String) -> Boolean): RowMetaText {
    val bc = barcode.trim()
    val artRaw = article.trim()
    // Drops a trailing "/barcode" segment that repeats the barcode, so article "SKU/4601234567890"
    // with that barcode becomes "SKU".
    val art = if (bc.isNotEmpty() && artRaw.substringAfterLast('/', "") == bc) artRaw.substringBeforeLast('/') else artRaw
    if (bc.isEmpty()) return RowMetaText(art, "", "")
    if (fits(art, bc)) return metaOf(art, bc)

    var len = art.length
    var a = art
    // Each pass cuts one more character from the original article, so an article of 8 characters
    // or fewer is never shortened.
    while (len > ART_MIN) {
        len--
        a = middleEllipsis(art, len)
        if (fits(a, bc)) return metaOf(a, bc)
    }
    val minB = 3
    // Keeps the shortest article and tries barcode suffixes from longest down to 4 characters.
    // When k reaches the full length, the whole barcode is tried instead, so a 10-character
    // barcode tries itself first, then "…" plus its last 9, and so on down to "…" plus its last 4.
    for (k in minOf(BC_KEEP_MAX, bc.length) downTo minB + 1) {
        val b = if (k >= bc.length) bc else ELL + bc.takeLast(k)
        if (fits(a, b)) return metaOf(a, b)
    }
    // Last resort, returned without consulting fits, so the row can still overflow; barcodes of 4
    // characters or fewer stay whole.
    return metaOf(a, if (bc.length > META_TAIL) ELL + bc.takeLast(META_TAIL) else bc)
}

private fun metaOf(a: String, b: String): RowMetaText {
    // For example, "…567890" gives head "…56" and tail "7890", while a barcode of 4 or fewer
    // characters is all tail.
    val tail = b.takeLast(META_TAIL)
    return RowMetaText(a, b.dropLast(tail.length), tail)
}

/** Cuts the middle of [s] to [total] characters, keeping the last path segments when they are short enough. */
internal fun middleEllipsis(s: String, total: Int): String {
    if (s.length <= total) return s
    val last = s.lastIndexOf('/')
    // A slash at index 0 is not treated as a separator, because both checks require an index above
    // 0.
    val penult = if (last > 0) s.lastIndexOf('/', last - 1) else -1
    val finalSeg = when {
        penult > 0 -> s.substring(penult)
        last > 0 -> s.substring(last)
        else -> ""
    }
    // The last one or two segments are kept only if they leave room for the ellipsis and at least
    // one head character. For example, "ABCDEFGHIJ/XY/Z" at total 10 keeps "/XY/Z" and yields
    // "ABCD…/XY/Z".
    val keepTail = finalSeg.length < total - 2
    val tail = if (keepTail) finalSeg else ""
    val headLen = (total - tail.length - 1).coerceAtLeast(1)
    val head = s.take(headLen)
    // Without a kept tail, headLen is total minus 1, so this takes nothing and the result is a
    // prefix followed by the ellipsis.
    val tailPart = if (tail.isNotEmpty()) tail else s.takeLast((total - headLen - 1).coerceAtLeast(0))
    return head + ELL + tailPart
}

/**
 * Tabular figures ("tnum") give every digit the same width.
 */
@Composable
private fun metaStyle(): TextStyle = TextStyle(
    fontSize = fixedSp(12f),
    lineHeight = fixedSp(14f),
    fontWeight = FontWeight.Medium,
    color = PlaceV3.ink2,
    fontFeatureSettings = "tnum",
)

private fun barcodeText(m: RowMetaText, barcodeLabel: String): AnnotatedString = buildAnnotatedString {
    append(barcodeLabel)
    append(m.barcodeHead)
    // Only the last META_TAIL characters are bold in stock ink; the label and head keep the base
    // style.
    withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = WarehouseTokens.stockInk)) { append(m.barcodeTail) }
}

/**
 * Width in pixels of the text laid out as one unwrapped line.
 */
private fun TextMeasurer.measure(style: TextStyle, text: String, extra: String = ""): Int =
    measure(AnnotatedString(text + extra), style = style, softWrap = false, maxLines = 1).size.width

@Composable
internal fun RowMeta(article: String, barcode: String, modifier: Modifier = Modifier) {
    // With nothing to show, only the italic no-barcode label is drawn and no measuring happens.
    if (article.isBlank() && barcode.isBlank()) {
        Text(
            stringResource(R.string.pcard_meta_no_barcode),
            fontStyle = FontStyle.Italic,
            maxLines = 1,
            style = metaStyle(),
            modifier = modifier,
        )
        return
    }
    val dense = cardDense()
    val style = metaStyle()
    val measurer = rememberTextMeasurer()
    val barcodeLabel = stringResource(R.string.pcard_meta_bc_label)
    val sep = " · "
    BoxWithConstraints(modifier) {
        val maxPx = with(LocalDensity.current) { maxWidth.toPx() }
        // Fitting is recomputed only when the texts, available width, density or style change.
        val fit = remember(article, barcode, maxPx, dense, style) {
            rowMeta(article, barcode) { a, b ->
                if (dense) {
                    // Dense rows check the whole single line "article · label barcode", while
                    // other rows check the wider of the two lines they stack.
                    measurer.measure(style, a + sep + barcodeLabel + b) <= maxPx
                } else {
                    maxOf(measurer.measure(style, a), measurer.measure(style, barcodeLabel + b)) <= maxPx
                }
            }
        }
        if (!fit.hasBarcode) {
            Column {
                if (fit.article.isNotBlank()) {
                    // Unlike the other branches, this article line relies on the text's own
                    // ellipsis rather than on shortening done by rowMeta.
                    Text(fit.article, style = style, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text(
                    stringResource(R.string.pcard_meta_no_barcode),
                    fontStyle = FontStyle.Italic,
                    maxLines = 1,
                    style = style,
                )
            }
        } else if (dense) {
            Text(
                buildAnnotatedString {
                    append(fit.article)
                    append(sep)
                    append(barcodeText(fit, barcodeLabel))
                },
                style = style,
                maxLines = 1,
                softWrap = false,
            )
        } else {
            Column {
                if (fit.article.isNotBlank()) {
                    Text(fit.article, style = style, maxLines = 1, softWrap = false)
                }
                Text(barcodeText(fit, barcodeLabel), style = style, maxLines = 1, softWrap = false)
            }
        }
    }
}
