/*
 * Draws the returns scan screen from a ReturnsUi snapshot and sends every user intent back through
 * ReturnsActions callbacks. The only state kept here is two rememberSaveable values: ScanBody's
 * manual flag and EnterCodeSheet's typed text. ScanBody lays out the body first (frame, prompt or
 * loading text, cart strip, stream cards, counter, failure), then the optional queued strip, then
 * the bottom panel. Stream mode decides whether the panel shows StreamToggle or the finish button,
 * and whether StreamCounter appears. The Enter code button opens EnterCodeSheet, whose trimmed
 * code reaches actions.scanCode only after the sheet is closed.
 */
package store.denco.assembler.feature.wms.returns

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.StopCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

// Width fraction of the accent line under the scan frame icon.
private const val SCAN_LINE = 0.76f

// Returns scan body: scan frame + status text + optional cart strip, stream summary, last taken
// item, stream counter and failure notice. Bottom panel: stream toggle or finish button, then
// enter-code and torch buttons.

@Composable
internal fun ColumnScope.ScanBody(ui: ReturnsUi, actions: ReturnsActions) {
    val p = rzPalette()
    // Local UI state rather than a ReturnsUi field, saved across configuration changes such as
    // rotation, so an open enter-code sheet stays open; nothing in ReturnsActions is called just
    // for opening it.
    var manual by rememberSaveable { mutableStateOf(false) }

    RzBody {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = Rz.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ScanFrame()

            // While busy, the loading line replaces both prompt texts; the cart strip, stream
            // cards, counter and failure notice below are still drawn regardless of busy.
            if (ui.busy) {
                Text(text = stringResource(R.string.ret_loading), color = p.t2, style = RzText.nmCard)
            } else {
                Text(
                    text = stringResource(R.string.ret_scan_prompt),
                    color = p.text,
                    textAlign = TextAlign.Center,
                    style = RzText.illTitle,
                )
                Text(
                    text = stringResource(R.string.ret_scan_empty_hint),
                    color = p.t2,
                    textAlign = TextAlign.Center,
                    style = RzText.illBody,
                )
            }

            // Shown only when a cart code is present; the count is formatted alongside the cart
            // label, and the close button calls closeCart.
            ui.cartCode?.let { CartStrip(it, ui.cartCount, actions.closeCart) }

            // Stream "taken" summary + last-scanned item.
            ui.streamTotal?.let { summary ->
                RzCard(Modifier.fillMaxWidth(), p) {
                    Text(
                        text = stringResource(R.string.ret_stream_summary, summary),
                        modifier = Modifier.padding(Rz.noticePad),
                        color = p.text,
                        style = RzText.nmCard,
                    )
                }
            }
            // Drawn whenever a last taken item exists, independent of the summary card above, with
            // an okSolid border to mark a successful take.
            ui.streamLast?.let { item ->
                RzCard(Modifier.fillMaxWidth(), p, borderColor = p.okSolid) {
                    Column(
                        modifier = Modifier.padding(Rz.noticePad),
                        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    ) {
                        // Uses the first non-null of product name, SKU code and raw scanned code,
                        // so an item with no name still shows its SKU code, or else the scanned
                        // code.
                        val name = item.productName ?: item.skuCode ?: item.scanCode
                        Text(
                            text = stringResource(R.string.ret_stream_taken, name),
                            color = p.text,
                            style = RzText.nmCard,
                        )
                        // Drops null parts before joining; clientName "A" with location code "B-3"
                        // gives "A · B-3", only one of them gives it alone, and neither gives an
                        // empty text line.
                        val sub = listOfNotNull(item.clientName, item.location?.code).joinToString(" · ")
                        Text(text = sub, color = p.t2, style = RzText.why)
                    }
                }
            }

            // The counter and its not-good control exist only in stream mode.
            if (ui.stream) {
                StreamCounter(ui, actions)
            }
            // The failure notice gets the retry callback and shows under everything else in the
            // body.
            ui.failure?.let { ReturnsFailure(it, actions.retry) }
        }
    }

    // Placed between the body and the bottom panel, outside the RzBody column, so it is not part
    // of the body's spaced layout.
    if (ui.queued) ReturnsQueuedStrip()

    // Bottom panel: stream toggle (or finish button while streaming) + enter-code and torch buttons.
    RzPanel {
        // Exactly one of the toggle and the finish button shows; while streaming the switch is
        // hidden, so stream mode is left through finishStream rather than by switching it off.
        if (!ui.stream) {
            StreamToggle(ui, actions)
        }
        if (ui.stream) {
            RzButton(
                label = stringResource(R.string.ret_stream_finish),
                onClick = actions.finishStream,
                kind = RzBtn.Neutral,
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Outlined.StopCircle,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            // Only flips the local flag; no action reaches ReturnsActions until the sheet submits
            // a code.
            RzButton(
                label = stringResource(R.string.ret_enter_code),
                onClick = { manual = true },
                kind = RzBtn.Neutral,
                icon = Icons.Outlined.Keyboard,
                modifier = Modifier.weight(1f),
            )
            // Both buttons use weight 1f, so the row's width is split evenly between them.
            TorchButton(Modifier.weight(1f))
        }
    }

    // The submit callback clears the flag and then dispatches scanCode, so the sheet closes on
    // every submitted code, whatever the scan result.
    if (manual) {
        EnterCodeSheet(
            onDismiss = { manual = false },
            onGo = { code ->
                manual = false
                actions.scanCode(code)
            },
        )
    }
}

// Scan frame — neutral surface box with a thin border, centred QR icon and an accent line under it.
@Composable
private fun ScanFrame() {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.cardRadius)
    // Clipping before the background makes the fill follow the rounded corners; the border is
    // drawn with the same shape so it matches the clip.
    Box(
        modifier = Modifier
            .size(RzReturns.scanFrame)
            .clip(shape)
            .background(p.raised)
            .border(Rz.hairline, p.line, shape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Outlined.QrCodeScanner,
            contentDescription = stringResource(R.string.ret_scan_cd_frame),
            modifier = Modifier.size(RzReturns.calloutIcon),
            tint = p.t2,
        )
        // Centred by the Box like the icon and drawn after it, so it crosses the icon's middle,
        // spanning SCAN_LINE (76%) of the frame's inner width.
        Box(
            modifier = Modifier
                .fillMaxWidth(SCAN_LINE)
                .height(Rz.progressH)
                .background(p.acc),
        )
    }
}

// Strip with the open cart code and a close button.
@Composable
private fun CartStrip(code: String, count: Int, onClose: () -> Unit) {
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth(), p) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(Rz.noticePad),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the label take all remaining width, so the small close button keeps
            // its natural size on the right.
            Text(
                text = stringResource(R.string.ret_cart_strip, cartLabel(code), count),
                modifier = Modifier.weight(1f),
                color = p.text,
                style = RzText.nmCard,
            )
            RzButton(label = stringResource(R.string.ret_cart_close), onClick = onClose, kind = RzBtn.Neutral, small = true)
        }
    }
}

// Stream-mode toggle card — switch + label.
@Composable
private fun StreamToggle(ui: ReturnsUi, actions: ReturnsActions) {
    val p = rzPalette()
    RzCard(Modifier.fillMaxWidth(), p) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Rz.noticePad)
                .heightIn(min = Rz.btnH),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = stringResource(R.string.ret_stream_title), color = p.text, style = RzText.nmCard)
                Text(text = stringResource(R.string.ret_stream_sub), color = p.t3, style = RzText.why)
            }
            // The switch reflects ui.stream and only reports changes to toggleStream; it moves
            // only when new state comes back. Since this card is shown only when not streaming, it
            // is drawn off.
            Switch(checked = ui.stream, onCheckedChange = actions.toggleStream)
        }
    }
}

/**
 * Stream-mode counter card: shows the streamed count and a not-good button; when ui.notGood is
 * set, the border turns warnSolid, the button turns Amber and an extra warning line appears.
 */
@Composable
private fun StreamCounter(ui: ReturnsUi, actions: ReturnsActions) {
    val p = rzPalette()
    RzCard(
        Modifier.fillMaxWidth(),
        p,
        borderColor = if (ui.notGood) p.warnSolid else p.line,
    ) {
        Column(
            modifier = Modifier.padding(Rz.noticePad),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.ret_stream_count, ui.streamCount),
                    modifier = Modifier.weight(1f),
                    color = p.text,
                    style = RzText.nmCard,
                )
                // Each press calls actions.notGood; whether the mark is on is read back from
                // ui.notGood, not tracked here.
                RzButton(
                    label = stringResource(R.string.ret_stream_not_good),
                    onClick = actions.notGood,
                    kind = if (ui.notGood) RzBtn.Amber else RzBtn.Neutral,
                    small = true,
                )
            }
            if (ui.notGood) {
                Text(text = stringResource(R.string.ret_stream_not_good_on), color = p.warn, style = RzText.whyBold)
            }
            // This note is shown in every state, below the optional warning line.
            Text(text = stringResource(R.string.ret_stream_note), color = p.t3, style = RzText.why)
        }
    }
}

/**
 * Sheet for typing a code by hand; the text is kept with rememberSaveable so it survives rotation,
 * but it is dropped when ScanBody removes the sheet, so each opening starts empty.
 */
@Composable
private fun EnterCodeSheet(onDismiss: () -> Unit, onGo: (String) -> Unit) {
    val p = rzPalette()
    var code by rememberSaveable { mutableStateOf("") }

    RzSheet(onDismiss, imeAware = true) {
        Text(text = stringResource(R.string.ret_enter_code_title), color = p.text, style = RzText.sheetTitle)
        // Pressing Go on the keyboard submits only non-blank text, matching the button's enabled
        // rule; both paths trim, so " 123 " is sent as "123".
        OutlinedTextField(
            modifier = Modifier.fillMaxWidth(),
            value = code,
            onValueChange = { code = it },
            label = { Text(stringResource(R.string.ret_enter_code)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
            keyboardActions = KeyboardActions(onGo = { if (code.isNotBlank()) onGo(code.trim()) }),
        )
        // Disabled for empty or whitespace-only input, so onGo never receives an empty code from
        // the button.
        RzButton(
            label = stringResource(R.string.ret_enter_code_go),
            onClick = { onGo(code.trim()) },
            kind = RzBtn.Accent,
            modifier = Modifier.fillMaxWidth(),
            enabled = code.isNotBlank(),
        )
    }
}
