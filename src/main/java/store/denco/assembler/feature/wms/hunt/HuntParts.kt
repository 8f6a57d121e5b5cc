package store.denco.assembler.feature.wms.hunt

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.pressScale
import store.denco.assembler.ui.component.rz.rememberPressSource
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzHunt
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Hunt — shared presentational atoms.
 *
 * Pieces used by several Hunt screens: the top bar with an optional interrupt
 * button, the inline tertiary navigation link, the tiny offline strip, the
 * scan-chain row, the digit keypad and a lightweight skeleton placeholder.
 * These stay tokens-only so they read the same on every Hunt screen.
 */

/**
 * Top bar with an optional ghost interrupt button on the right
 * ([onInterrupt] null => a plain [RzBar], no interrupt button).
 */
@Composable
fun HuntBar(
    title: String,
    onBack: () -> Unit,
    onInterrupt: (() -> Unit)?,
) {
    // The trailing slot is built only when onInterrupt is non-null. Otherwise it stays null and
    // the bar shows no interrupt button.
    RzBar(
        title,
        null,
        onBack,
        trailing = onInterrupt?.let {
            {
                // Here it is the non-null interrupt callback captured by let.
                RzButton(
                    label = stringResource(R.string.hunt_interrupt),
                    onClick = it,
                    kind = RzBtn.Ghost,
                    enabled = true,
                    icon = Icons.Outlined.Close,
                )
            }
        },
    )
}

/** Inline tertiary navigation link: plain, underlined, `t2`, with chevron. */
@Composable
fun HuntLink(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val p = rzPalette()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = if (rzDev().wide) RzHunt.linkMinWide else RzHunt.linkMin)
            .clickable(role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            style = RzText.btnSm.copy(textDecoration = TextDecoration.Underline),
            color = p.t2,
        )
        // The chevron is decorative. The text already carries the link's meaning.
        Icon(
            imageVector = Icons.Outlined.ChevronRight,
            contentDescription = null,
            tint = p.t2,
            modifier = Modifier.size(Rz.iconSm),
        )
    }
}

/** Tiny warn strip shown when offline. */
@Composable
fun HuntOfflineStrip(text: String = stringResource(R.string.hunt_offline)) {
    val p = rzPalette()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(p.warnBg)
            .padding(horizontal = rzDev().pad, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description because the strip text states the offline condition.
        Icon(
            imageVector = Icons.Outlined.WifiOff,
            contentDescription = null,
            tint = p.warn,
            modifier = Modifier.size(Rz.iconSm),
        )
        Text(text = text, style = RzText.why, color = p.text)
    }
}

/**
 * One row of the scan-chain.
 *
 * @param index 1-based position.
 * @param label bold label.
 * @param hint optional dim hint appended after a `·`.
 * @param code mono field code shown under the label.
 * @param state visual state of the row.
 */
@Composable
fun HuntChainRow(
    index: Int,
    label: String,
    hint: String?,
    code: String?,
    state: HuntStepState,
    tall: Boolean = false,
) {
    val p = rzPalette()
    val dotBg = when (state) {
        HuntStepState.Done -> p.okSolid
        HuntStepState.Current -> p.accSolid
        HuntStepState.Todo -> p.overlay
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = if (tall) RzHunt.chainRowTall else RzHunt.chainRow),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(Rz.doneDot)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(dotBg),
            contentAlignment = Alignment.Center,
        ) {
            if (state == HuntStepState.Done) {
                Icon(
                    imageVector = Icons.Outlined.Check,
                    contentDescription = null,
                    tint = p.okInk,
                    modifier = Modifier.size(Rz.iconSm),
                )
            } else {
                // The index is printed as given. Callers pass it 1-based.
                Text(
                    text = "$index",
                    style = RzText.stepNum,
                    color = if (state == HuntStepState.Current) Color.White else p.t3,
                )
            }
        }
        // Weight 1f gives the text column all the width left after the fixed-size dot and the
        // spacing.
        Column(modifier = Modifier.weight(1f)) {
            val labelColor = if (state == HuntStepState.Todo) p.t3 else p.t2
            Text(
                text = if (hint != null) "$label · $hint" else label,
                style = RzText.stepLabel,
                color = labelColor,
            )
            // A null code omits the second line entirely, so the row relies on its minimum height.
            if (code != null) {
                Text(
                    text = code,
                    style = RzText.monoLineBold,
                    color = if (state == HuntStepState.Todo) p.t3 else p.text,
                )
            }
        }
    }
}

/**
 * The digit keypad: digit rows plus a bottom row — backspace · 0 · empty key.
 *
 * @param keyH fixed key height. Defaults to [RzHunt.keyH]; pass `null` to have
 *   the keys share the keypad's available height ([weight]). The caller must then
 *   bound the keypad's height.
 */
@Composable
fun HuntKeypad(
    enabled: Boolean,
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    onEmpty: () -> Unit,
    modifier: Modifier = Modifier,
    keyH: Dp? = RzHunt.keyH,
    gap: Dp = RzHunt.keyGap,
) {
    // Each string is one row, read left to right, and each character becomes a key passed
    // unchanged to onDigit.
    val rows = listOf("123", "456", "789")
    // Растягиваем на всю ширину, а не центрируем: строки fillMaxWidth+spacedBy,
    // поэтому клавиши растягиваются одинаково.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else DISABLED_KEYS),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalAlignment = Alignment.Start,
    ) {
        // With a null keyH every row, including the bottom one, takes weight 1f, so the four rows
        // split the keypad height equally. For example, 400dp with three 8dp gaps gives each row
        // 94dp.
        rows.forEach { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (keyH == null) Modifier.weight(1f) else Modifier),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top,
            ) {
                // Each key weighs 1f, so the three keys in a row share its width equally after the
                // two gaps.
                row.forEach { ch ->
                    HuntKey(
                        label = ch.toString(),
                        enabled = enabled,
                        onClick = { onDigit(ch) },
                        modifier = Modifier.weight(1f),
                        keyH = keyH,
                    )
                }
            }
        }
        // The bottom row uses the same height rule as the digit rows so all four rows stay the
        // same height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (keyH == null) Modifier.weight(1f) else Modifier),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            // The order backspace, 0, empty key is fixed. Only the middle key emits a digit.
            HuntKey(
                label = null, // backspace icon
                enabled = enabled,
                onClick = onBackspace,
                modifier = Modifier.weight(1f),
                keyH = keyH,
            )
            HuntKey(
                label = "0",
                enabled = enabled,
                onClick = { onDigit('0') },
                modifier = Modifier.weight(1f),
                keyH = keyH,
            )
            // Empty key on the right, with the smaller caption style.
            HuntKey(
                label = stringResource(R.string.hunt_empty_key),
                enabled = enabled,
                onClick = onEmpty,
                modifier = Modifier.weight(1f),
                keyH = keyH,
                small = true,
            )
        }
    }
}

/**
 * With a null keyH the key fills the height its weighted row received. Otherwise it uses the fixed
 * height.
 */
@Composable
private fun HuntKey(
    label: String?,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    keyH: Dp?,
    small: Boolean = false,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    // One interaction source feeds both pressScale and clickable, so the scale animation and the
    // indication react to the same presses.
    val press = rememberPressSource()
    // Modifier order matters here. The press scale wraps everything, the clip comes before the
    // background so the fill gets rounded corners, and clickable comes after the clip so the press
    // indication stays inside the same shape the border draws.
    Box(
        modifier = modifier
            .pressScale(press)
            .then(if (keyH != null) Modifier.height(keyH) else Modifier.fillMaxHeight())
            .clip(shape)
            .background(p.overlay)
            .border(Rz.hairline, p.line2, shape)
            .clickable(
                interactionSource = press,
                indication = LocalIndication.current,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A null label is the backspace key. It is the only key that needs a contentDescription,
        // since text keys are announced by their label.
        if (label == null) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.Backspace,
                contentDescription = stringResource(R.string.hunt_key_backspace),
                tint = p.text,
                modifier = Modifier.size(Rz.iconMd),
            )
        } else {
            Text(
                text = label,
                style = if (small) RzText.btnSm else HuntText.key,
                color = p.text,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Lightweight shimmer-free skeleton block: neutral fill, no bounce. */
@Composable
fun HuntSkeleton(height: Dp, modifier: Modifier = Modifier) {
    val p = rzPalette()
    // Width always fills the parent. Only the height is chosen by the caller.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(Rz.cardRadius))
            .background(p.overlay),
    )
}

/** Caps a Hunt screen's content column width to [RzHunt.columnMax]. */
internal fun Modifier.huntColumn(): Modifier = this.widthIn(max = RzHunt.columnMax)

/** Keypad opacity while input is disabled. */
private const val DISABLED_KEYS = 0.4f

/** Tablet breakpoint width in dp. */
internal const val HUNT_TABLET_DP = 840
