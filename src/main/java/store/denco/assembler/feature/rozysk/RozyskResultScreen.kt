/*
 * Shows the outcome of a recorded pick as a scrollable screen with a fixed button panel at the
 * bottom, all built from an RzResultState. Plate joins the recorded line, the line status from
 * plateTail and any stock movement into one sentence on a green plate. carryText picks one of four
 * carry instructions and bolds the order number inside it. FlowCard lists who, when and from→to.
 * The top bar's action and the accent button both call a.toOrder, and the ghost button calls
 * a.toQueue.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.rzPalette
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

@Composable
internal fun ResultScreen(r: RzResultState, mpNumber: String?, a: RzActions) {
    val p = rzPalette()
    // Any carryTo other than "order_box" counts as packing, which picks the packing wording in
    // carryText.
    val packed = r.result.carryTo != "order_box"
    // A blank mpNumber is treated like null, so carryText falls back to a "_plain" string with no
    // number to highlight.
    val next = mpNumber?.takeIf { it.isNotBlank() }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            RzBar(stringResource(R.string.pick_summary_action), null, a.toOrder)
            // weight(1f) gives the scrolling body only the height left over, which keeps RzPanel
            // pinned below it instead of scrolling away.
            Column(
                Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
            ) {
                Plate(r)
                RzBodyInner {
                    Row(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(Rz.noticeRadius + Rz.spaceXxs))
                            .background(p.accBg)
                            .padding(Rz.spaceSm + Rz.spaceXxs / 2),
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Icon(
                            Icons.Outlined.ArrowForward, null,
                            Modifier.size(Rz.iconMd), tint = p.acc,
                        )
                        Text(carryText(packed, next),
                            style = RzText.nmCard, color = p.text)
                    }
                    FlowCard(r)
                }
            }
            RzPanel {
                RzButton(stringResource(R.string.rz_to_order), a.toOrder,
                    RzBtn.Accent, Modifier.fillMaxWidth())
                RzButton(stringResource(R.string.rz_to_queue), a.toQueue,
                    RzBtn.Ghost, Modifier.fillMaxWidth(), true)
            }
        }
    }
}

@Composable
private fun RzBodyInner(content: @Composable ColumnScope.() -> Unit) {
    // Holds the notice row and the flow card at the device's horizontal padding, below the
    // full-width plate.
    Column(Modifier.fillMaxWidth()
        .padding(horizontal = rzDev().pad, vertical = Rz.spaceSm),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2)
    ) { content() }
}

// Builds the carry instruction and highlights the number inside it.
@Composable
private fun carryText(packing: Boolean, number: String?): AnnotatedString {
    val p = rzPalette()
    // The two flags pick one of four strings; for example, packing with number "123" formats
    // rz_carry_packing with "123", and not packing with no number gives rz_carry_box_plain.
    val full = when {
        packing && number != null -> stringResource(R.string.rz_carry_packing, number)
        packing -> stringResource(R.string.rz_carry_packing_plain)
        number != null -> stringResource(R.string.rz_carry_box, number)
        else -> stringResource(R.string.rz_carry_box_plain)
    }
    return buildAnnotatedString {
        // The number is looked up in the formatted text, and only its first occurrence is styled.
        // If the text is "Take to box 123", idx is 12, so "Take to box " is appended plain, "123"
        // bold in monospace, and an empty tail after it.
        val idx = number?.let { full.indexOf(it) } ?: -1
        // If a translation leaves the number out, idx is -1 and the text is shown unstyled. The
        // null check also lets number.length below compile.
        if (idx < 0 || number == null) append(full)
        else {
            append(full.substring(0, idx))
            withStyle(SpanStyle(
                color = p.text, fontWeight = FontWeight.W700,
                fontFamily = geistMono,
            )) { append(number) }
            append(full.substring(idx + number.length))
        }
    }
}

@Composable
private fun Plate(state: RzResultState) {
    val r = state.result
    // A null locationCode is formatted as an empty string. Empty parts are dropped before the
    // single-space join, so no double spaces appear.
    val body = listOf(stringResource(R.string.rz_recorded_body, r.qty, r.locationCode.orEmpty()), plateTail(state))
        .filter { it.isNotEmpty() }.joinToString(" ")
    GreenPlate(body)
}

@Composable
internal fun GreenPlate(body: String) {
    val p = rzPalette()
    // The dark palette ends the gradient on a deeper green; green600 always starts it.
    val gradientEnd = if (p.dark) PrimitiveTokens.green800 else PrimitiveTokens.green700
    Column(Modifier.fillMaxWidth()
        .background(Brush.linearGradient(listOf(PrimitiveTokens.green600, gradientEnd)))
        .padding(horizontal = rzDev().pad, vertical = Rz.spaceMd + Rz.spaceXs),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs)
    ) {
        // Draws a round, translucent white disc behind the check mark.
        Box(Modifier.size(Rz.plateCheck).clip(RoundedCornerShape(Rz.radiusFull))
            .background(Color.White.copy(alpha = CHECK_BG)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Check, null, Modifier.size(Rz.iconXl - Rz.iconSm),
                tint = Color.White)
        }
        Text(stringResource(R.string.inspector_written), style = RzText.qtyBig, color = Color.White)
        Text(body, style = RzText.nmCard, color = Color.White.copy(alpha = PLATE_TEXT))
    }
}

@Composable
private fun plateTail(state: RzResultState): String {
    val r = state.result
    // Over-picking is clamped to zero. For example, 5 ordered and 7 picked gives -2, then 0, which
    // selects the "closed" message.
    val remaining = (state.line.qtyOrdered - r.qtyPicked).coerceAtLeast(0)
    // A lineState of "found" closes the line even when units remain.
    val lineTail = if (r.lineState == "found" || remaining == 0) stringResource(R.string.rz_recorded_closed)
        else stringResource(R.string.rz_recorded_left, remaining)
    // "moved" without a fromLocationCode yields an empty string, and any other stock value also
    // gives "". Both are removed by the filter in the return.
    val stockTail = when (r.stock) {
        "moved" -> r.fromLocationCode?.let { stringResource(R.string.rz_recorded_moved, it) }.orEmpty()
        "found" -> stringResource(R.string.rz_recorded_found)
        else -> ""
    }
    return listOf(lineTail, stockTail).filter { it.isNotEmpty() }.joinToString(" ")
}

@Composable
private fun FlowCard(state: RzResultState) {
    val p = rzPalette()
    val r = state.result
    RzCard(Modifier.fillMaxWidth(), p, Rz.noticeRadius + Rz.spaceXxs) {
        Column(
            Modifier.padding(horizontal = Rz.noticePad, vertical = Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            // The "who" row is left out entirely when state.who is null.
            state.who?.let { FlowLine(stringResource(R.string.rz_flow_who), it, false) }
            FlowLine(stringResource(R.string.rz_flow_when), rzWhen(state.whenMs), false)
            val from = r.fromLocationCode
            // The route row appears only when a source location exists. A missing destination
            // leaves the text after the arrow empty.
            if (from != null) {
                FlowLine(stringResource(R.string.inspector_dialog_from),
                    "$from → ${r.locationCode ?: ""}", true)
            }
        }
    }
}

@Composable
private fun FlowLine(label: String, value: String, mono: Boolean) {
    val p = rzPalette()
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs / 2)) {
        Text(label, style = RzText.cab, color = p.t3)
        // The mono flag switches the value to the bold monospace style used for location codes.
        Text(value, style = if (mono) RzText.monoLineBold else RzText.nm1, color = p.text)
    }
}

/**
 * Alpha for the white disc behind the check icon on the plate.
 */
private const val CHECK_BG = 0.2f
/**
 * Alpha for the plate's body text, slightly dimmer than the white headline.
 */
private const val PLATE_TEXT = 0.93f
