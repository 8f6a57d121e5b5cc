package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.rcvSurface2
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Sheet shown when a scanned barcode is not found during the receive put: bind it to a line,
 * accept it as unidentified, or cancel. A marking code gets its own body with a single OK.
 */

/** Test tags for the sheet and its buttons. */
const val UNID_NF_SHEET_TAG: String = "unid-nf-sheet"
const val UNID_NF_BIND_TAG: String = "unid-nf-bind"
const val UNID_NF_ACCEPT_TAG: String = "unid-nf-accept"
/**
 * The marking body's OK button reuses this tag, so tests find one cancel control in either body.
 */
const val UNID_NF_CANCEL_TAG: String = "unid-nf-cancel"

/** Scrim opacity behind the sheet. */
private const val SCRIM_ALPHA = 0.45f

// Button metrics for the equal-height path buttons:
private val BTN_MIN = Dimens.unidBtn     // minimum height
/**
 * BTN_PAD_V, BTN_PAD_H and ICON_BTN are used both by PathButton and by the height measurement, so
 * the two stay in step.
 */
private val BTN_PAD_V = Dimens.spaceMd
private val BTN_PAD_H = Dimens.spaceMd
private val ICON_BTN = Dimens.unidIcon   // icon size

/**
 * Label style of the path buttons; [rememberButtonHeight] measures the labels with this same
 * style.
 */
internal val LABEL_STYLE = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.W600,
    lineHeight = 22.sp,
)

/**
 * Shows the sheet while the current plate's verdict is NOT_FOUND and neither the bind sheet
 * nor the unidentified flow is open.
 */
@Composable
fun UnidentifiedNotFoundHost(state: ReceiveWorkUiState, viewModel: ReceiveWorkViewModel) {
    val plate = state.put.plate
    // The unscanned count stays null until the put lines are loaded.
    if (plate == null || plate.verdict != PutVerdict.NOT_FOUND) return
    // The bind sheet and the unidentified flow take over this space, so this sheet hides while
    // either is open.
    if (state.put.bindSheet != null || state.unid != null) return
    // A NOT_FOUND plate with no barcode shows nothing, since the field and the marking check need
    // the text.
    val barcode = plate.barcode ?: return
    // Only receivedQty from each line is passed to unscannedLines.
    val unscanned = state.put.lines?.map { it.receivedQty }?.let { unscannedLines(it) }
    // A failed lines load is shown as the offline hint.
    val offline = state.put.linesFailed
    UnidentifiedNotFoundSheet(
        barcode = barcode,
        unscanned = unscanned,
        offline = offline,
        onBind = viewModel::putOpenBind,
        onAccept = viewModel::unidStart,
        onCancel = viewModel::putDismiss,
    )
}

/**
 * Bottom-anchored card above a scrim. [unscanned] null means the count is not known yet.
 * [isMarkingCode]`(barcode)` swaps the body for [MarkingBody]; otherwise the bind / accept /
 * cancel paths are shown, with the offline hint when [offline] is set.
 */
@Composable
fun UnidentifiedNotFoundSheet(
    barcode: String,
    unscanned: Int?,
    offline: Boolean,
    onBind: () -> Unit,
    onAccept: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Swallow taps to the panel behind, without indication.
    val scrimInteraction = remember { MutableInteractionSource() }
    // The empty onClick consumes taps, so the panel behind gets none. Tapping the scrim does not
    // close the sheet either, and indication null keeps a ripple off the whole screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = SCRIM_ALPHA))
            .clickable(
                interactionSource = scrimInteraction,
                indication = null,
                onClick = {},
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .testTag(UNID_NF_SHEET_TAG),
            shape = RoundedCornerShape(topStart = Dimens.unidDp20, topEnd = Dimens.unidDp20),
            color = Color.White,
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = SHEET_PAD)
                    .padding(top = Dimens.spaceXs, bottom = Dimens.spaceMd),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            ) {
                // Drag handle.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(Dimens.unidHandleW, Dimens.spaceXxs)
                        .background(WarehouseTokens.stockBorder, RoundedCornerShape(Dimens.unidHair2)),
                )

                // The marking check comes first. For a marking code the bind and accept paths are
                // never offered, and OK runs the cancel callback.
                if (isMarkingCode(barcode)) {
                    MarkingBody(barcode, onOk = onCancel)
                } else {
                    // The last three arguments are positional, so they must stay in the order
                    // onBind, onAccept, onCancel that PathsBody declares.
                    PathsBody(barcode, unscanned = unscanned, offline = offline, onBind, onAccept, onCancel)
                }
            }
        }
    }
}

/** Bind / accept unidentified / cancel body; see [notFoundPrimary] and [bindEnabled]. */
@Composable
private fun PathsBody(
    barcode: String,
    unscanned: Int?,
    offline: Boolean,
    onBind: () -> Unit,
    onAccept: () -> Unit,
    onCancel: () -> Unit,
) {
    // When the count is unknown, bind stays enabled instead of waiting on bindEnabled.
    val bind = unscanned == null || bindEnabled(unscanned)
    // Unknown count: bind stays enabled and is the primary action.
    val primary = if (unscanned == null) NotFoundPrimary.BIND else notFoundPrimary(unscanned)

    // Header: help icon and title, then the barcode field.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        Icon(Icons.Outlined.HelpOutline, null, Modifier.size(Dimens.unidDp24), WarehouseTokens.stockQueuedInk)
        Text(
            stringResource(R.string.unid_nf_title),
            color = WarehouseTokens.stockInk,
            style = TextStyle(
                fontSize = 20.sp,
                fontWeight = FontWeight.W700,
                lineHeight = 26.sp,
            ),
        )
    }

    BarcodeField(barcode)

    HintRow(unscanned)

    // Both path buttons share one height, fitted to the tallest label.
    val bindLabel = stringResource(R.string.unid_nf_bind)
    val acceptLabel = stringResource(R.string.unid_nf_accept)
    // Only the labels listed here are measured. A new PathButton label must be added, or its
    // button may be sized to a shorter text.
    val btnHeight = rememberButtonHeight(listOf(bindLabel, acceptLabel))
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
        PathButton(
            label = bindLabel,
            icon = Icons.Outlined.Link,
            filled = primary == NotFoundPrimary.BIND,
            enabled = bind,
            height = btnHeight,
            tag = UNID_NF_BIND_TAG,
            onClick = onBind,
        )
        // Accept is always enabled, so a way forward besides cancel remains even when bind is
        // disabled.
        PathButton(
            label = acceptLabel,
            icon = Icons.Outlined.Inventory2,
            filled = primary == NotFoundPrimary.UNIDENTIFIED,
            enabled = true,
            height = btnHeight,
            tag = UNID_NF_ACCEPT_TAG,
            onClick = onAccept,
        )
        // Cancel: outlined, with the control-height floor.
        OutlinedButton(
            onClick = onCancel,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetMin)
                .testTag(UNID_NF_CANCEL_TAG),
            shape = RoundedCornerShape(Dimens.radiusMd),
            border = BorderStroke(Dimens.unidStroke, WarehouseTokens.stockBorder),
        ) {
            Text(
                stringResource(R.string.ux_ModalCancel),
                Modifier,
                WarehouseTokens.stockInkSecondary,
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 24.sp),
            )
        }
    }

    // Fixed reserved chip row — stable popup height whether or not the hint is shown.
    Row(
        Modifier.heightIn(min = Dimens.unidDp20),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        // When not offline, the row is still laid out empty at its minimum height.
        if (offline) {
            Icon(Icons.Outlined.WifiOff, null, Modifier.size(Dimens.spaceMd), WarehouseTokens.stockAttentionInk)
            Text(
                stringResource(R.string.rcvput_queued_detail),
                color = WarehouseTokens.stockAttentionInk,
                style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            )
        }
    }
}

/** The scanned barcode in a single-line mono field. */
@Composable
private fun BarcodeField(barcode: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.unidDp12),
        color = rcvSurface2,
    ) {
        Text(
            text = barcode,
            modifier = Modifier.padding(horizontal = Dimens.spaceMd, vertical = Dimens.unidFieldPadV),
            color = WarehouseTokens.stockInk,
            // One line, ellipsized.
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = tnum(
                TextStyle(
                    fontFamily = geistMono,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600,
                    lineHeight = 28.sp,
                    letterSpacing = (-0.72).sp,
                ),
            ),
        )
    }
}

/** Unscanned-lines hint: a skeleton while unknown, a done message below 1, otherwise the count. */
@Composable
private fun HintRow(unscanned: Int?) {
    // The minimum height holds the row steady while it switches between the skeleton, the done
    // text and the count.
    Row(
        Modifier.heightIn(min = Dimens.unidIcon),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        val icon = when {
            // Zero and any negative count both show the done icon and text.
            unscanned != null && unscanned < 1 -> Icons.Outlined.TaskAlt
            else -> Icons.Outlined.Checklist
        }
        Icon(icon, null, Modifier.padding(top = Dimens.unidHair2).size(Dimens.spaceMd), WarehouseTokens.stockInkSecondary)
        when {
            unscanned == null -> {
                // Loading skeleton while the count is unknown.
                Box(
                    Modifier
                        .padding(top = Dimens.spaceXxs)
                        .size(Dimens.unidSkeletonW, Dimens.unidFieldPadV)
                        .background(WarehouseTokens.stockSpotlight, RoundedCornerShape(Dimens.spaceXxs)),
                )
            }
            // This branch and the one below are reached only with a non-null count, because the
            // null case is matched first.
            unscanned < 1 -> Text(
                stringResource(R.string.unid_nf_none),
                color = WarehouseTokens.stockInk,
                style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
            )
            else -> {
                // Russian plural form of the unscanned count.
                val label =
                    ruPluralStringResource(R.plurals.unid_nf_unscanned, unscanned, unscanned)
                Text(
                    label,
                    color = WarehouseTokens.stockInk,
                    style = tnum(TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W600, lineHeight = 20.sp)),
                )
            }
        }
    }
}

/**
 * One not-found action: a bordered disabled button when not [enabled], a filled primary button
 * when it is the main action ([filled]), an outlined one otherwise. [height] is the shared
 * height from [rememberButtonHeight].
 */
@Composable
private fun PathButton(
    label: String,
    icon: ImageVector,
    filled: Boolean,
    enabled: Boolean,
    height: Dp,
    tag: String,
    onClick: () -> Unit,
) {
    val primary = MaterialTheme.colorScheme.primary
    val shape = RoundedCornerShape(Dimens.radiusMd)
    val modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = height)
        .testTag(tag)
    // These paddings are the BTN_PAD_H and BTN_PAD_V that rememberButtonHeight counts in width and
    // height.
    val pad = PaddingValues(
        horizontal = BTN_PAD_H,
        vertical = BTN_PAD_V,
    )
    // One content lambda serves all three button variants, so the icon, the gap and the label
    // style match what rememberButtonHeight measured.
    val content: @Composable RowScope.() -> Unit = {
        Icon(icon, null, modifier = Modifier.size(ICON_BTN))
        Spacer(Modifier.size(Dimens.spaceXs))
        Text(label, style = LABEL_STYLE)
    }
    when {
        // The disabled branch is checked before filled. A primary action that is disabled shows
        // the disabled look, not the filled one.
        !enabled ->
            Button(
                onClick = {},
                modifier = modifier.border(Dimens.unidHair2, WarehouseTokens.stockBorder, shape),
                enabled = false,
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    // Disabled look: idle container with tertiary ink, edged by the border above.
                    disabledContainerColor = WarehouseTokens.stockIdleContainer,
                    disabledContentColor = WarehouseTokens.stockInkTertiaryLarge,
                ),
                contentPadding = pad,
                content = content,
            )
        filled ->
            Button(
                onClick = onClick,
                modifier = modifier,
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
                contentPadding = pad,
                content = content,
            )
        else ->
            OutlinedButton(
                onClick = onClick,
                modifier = modifier,
                shape = shape,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = primary,
                ),
                // Primary-colored outline.
                border = BorderStroke(Dimens.unidHair2, primary),
                contentPadding = pad,
                content = content,
            )
    }
}

/**
 * Shared button height: the tallest label measured at the button's text width, plus the
 * vertical padding, but at least [BTN_MIN].
 */
@Composable
private fun rememberButtonHeight(labels: List<String>): Dp {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // The whole screen width is used because the sheet fills the width of a full-size box.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // The measuring width repeats PathButton's layout. If the icon, the spacer, the horizontal
    // padding or the sheet padding change, this subtraction must change too, or the shared height
    // will fit the wrong wrap.
    val buttonW = with(density) {
        // Screen width minus sheet padding ×2, button padding ×2, icon and gap.
        (screenWidthDp.dp - SHEET_PAD * 2f - BTN_PAD_H * 2f - ICON_BTN - Dimens.spaceXs)
            .roundToPx()
    }.coerceAtLeast(1)
    // maxOf throws on an empty list. Both labels are always passed in, so each one is measured,
    // and a label that wraps at buttonW counts all of its lines.
    val tallestLabelPx = labels.maxOf { label ->
        measurer.measure(
            text = label,
            style = LABEL_STYLE,
            constraints = Constraints(maxWidth = buttonW),
        ).size.height
    }
    // The measurer returns pixels, while heightIn takes dp.
    val labelH = with(density) { tallestLabelPx.toDp() }
    // Example: a label measuring 44 px at density 2 is 22 dp, plus twice BTN_PAD_V. A one-line
    // label never drops below BTN_MIN.
    return (labelH + BTN_PAD_V * 2f).coerceAtLeast(BTN_MIN)
}

/**
 * Body for a marking code: an error banner, the scanned code and a single OK button.
 */
@Composable
private fun MarkingBody(barcode: String, onOk: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusMd),
        color = WarehouseTokens.stockErrorContainer,
    ) {
        Column {
            Text(
                stringResource(R.string.unid_nf_marking_body),
                modifier = Modifier.padding(Dimens.spaceMd),
                color = WarehouseTokens.stockErrorInk,
                style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W700, lineHeight = 20.sp),
            )
            Text(
                stringResource(R.string.unid_nf_marking_code_brackets),
                modifier = Modifier.padding(horizontal = Dimens.spaceMd),
                color = WarehouseTokens.stockErrorInk,
                style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W700, lineHeight = 20.sp),
            )
        }
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.unidDp12),
        color = rcvSurface2,
    ) {
        Text(
            text = barcode,
            modifier = Modifier.padding(Dimens.spaceMd),
            color = WarehouseTokens.stockInk,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 22.sp, fontFamily = geistMono),
        )
    }
    // OK closes the sheet; it carries the cancel tag.
    Button(
        onClick = onOk,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = BTN_MIN)
            .testTag(UNID_NF_CANCEL_TAG),
        shape = RoundedCornerShape(Dimens.radiusMd),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
        ),
    ) {
        Text(
            stringResource(R.string.ux_cmbfOk),
            style = LABEL_STYLE,
        )
    }
}

/** Horizontal padding of the sheet content. */
private val SHEET_PAD = Dimens.spaceMd
