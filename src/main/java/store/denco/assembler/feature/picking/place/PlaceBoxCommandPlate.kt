/*
 * Draws the command plate for the box-placement step. It chooses which box of the route to show,
 * tints the plate by whether that box is fully closed, and stacks rows for the box position, the
 * box code with its quantity, and then either a ready message or the current product's progress.
 * When the active box has just become fully closed, the plate keeps the done look for
 * BOX_DONE_FLASH_MS and then passes the next unfinished box's id to onAutoAdvanceBox. The plate
 * only reads the route and UiState and relies on the caller to change activeBoxId.
 * boxCodeAnnotated splits each box code into differently styled spans.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.rcvPlateIdleGradientTop
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvPlateOkGradientTop
import store.denco.assembler.ui.theme.rcvPlateTileQueued

/**
 * Opacity for secondary white text: the box position line and the orders count.
 */
private const val ALPHA_66 = 0.66f

/**
 * Opacity for the leading part of codes longer than four characters.
 */
private const val ALPHA_50 = 0.50f

/**
 * Opacity of the thin white line laid across the top edge of the plate.
 */
private const val ALPHA_HAIRLINE = 0.07f

/**
 * Opacity of the dimmed part of the last four code characters, ahead of the emphasized key.
 */
private const val ALPHA_TAIL_DIM = 0.42f

/**
 * Negative letter spacing, applied only to the large code spans.
 */
private val CODE_TRACKING = (-0.03).em

/**
 * How long the done state stays on screen before the auto-advance callback fires.
 */
private const val BOX_DONE_FLASH_MS = 900L

/**
 * Draws nothing when no box in the route is open and the active box is not just done. dense lowers
 * the minimum height and font sizes and hides the marketplace and orders group.
 */
@Composable
fun PlaceBoxCommandPlate(
    state: UiState,
    route: List<PlaceNodeDto>,
    dense: Boolean,
    onAutoAdvanceBox: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The active box is looked up by id in the route. A missing or stale id gives null, which
    // makes justDone false and falls back to the first open box.
    val active = state.activeBoxId?.let { id -> route.firstOrNull { it.id == id } }
    val justDone =
        active != null && active.isFullyClosed(state)

    if (justDone && active != null) {
        // After a short flash, move on to the next unfinished box, wrapping to the start of the route.
        LaunchedEffect(active.id) {
            // Because the effect is keyed on active.id, the wait restarts when another box becomes
            // active. If the box stops being done before the delay ends, the effect leaves
            // composition and its coroutine is cancelled.
            delay(BOX_DONE_FLASH_MS)
            // Example: route A, B, C with B just closed, C closed and A open. Nothing after B is
            // open, so the search wraps to the start and returns A. If every box is closed,
            // nextBox is null, no callback fires and the done plate stays.
            val nextBox =
                route.drop(route.indexOf(active) + 1)
                    .firstOrNull {
                        !it.isFullyClosed(state)
                    }
                    ?: route.firstOrNull {
                        !it.isFullyClosed(state)
                    }
            if (nextBox != null) {
                onAutoAdvanceBox(nextBox.id)
            }
        }
    }

    // While the box is just done, the closed active box stays on screen. Otherwise an open active
    // box comes first, then the first open box in the route. If there is neither, the composable
    // returns early.
    val displayed =
        if (justDone) {
            active
        } else {
            active?.takeIf {
                !it.isFullyClosed(state)
            } ?: route.firstOrNull {
                !it.isFullyClosed(state)
            }
        } ?: return

    // One-based position for the "box N of total" line; displayed always comes from the route, so
    // indexOf finds it.
    val boxIdx = route.indexOf(displayed) + 1
    // Only Warn and Refuse outcomes reach the plate, and never during the done flash. A non-null
    // value replaces the position text, hides the marketplace group and suppresses PlateShares.
    val boxOutcome =
        state.outcome?.takeIf {
            !justDone &&
                (
                    it.level == Outcome.Level.Warn ||
                        it.level == Outcome.Level.Refuse
                )
        }

    // Gradient colours, top first: the ok pair while just done, otherwise the idle pair.
    val plateTint =
        if (justDone) {
            rcvPlateOkGradientTop to rcvPlateOk
        } else {
            rcvPlateIdleGradientTop to rcvPlateIdle
        }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min =
                            if (dense) {
                                Dimens.placeCommandPlateDense
                            } else {
                                Dimens.placeCommandPlate
                            },
                    )
                    .shadow(Dimens.placeCommandShadow)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                plateTint.first,
                                plateTint.second,
                            ),
                        ),
                    )
                    .testTag("place_plate")
                    .padding(
                        horizontal = Dimens.spaceMd,
                        vertical = Dimens.spaceXs,
                    ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
        ) {
            // Computed once from the codes of the whole route, not just the displayed box; a null
            // code counts as empty.
            val keyLen = boxKeyLen(route.map { it.code.orEmpty() })

            CommandRow1(displayed, boxIdx, route.size, dense, boxOutcome?.text)
            CommandRow2(
                displayed = displayed,
                justDone = justDone,
                dense = dense,
                keyLen = keyLen,
            )

            // When done, the product rows give way to a message: the pallet verification text
            // while state.verifyingRoot is set, otherwise the ready text with the last four code
            // characters and the quantity.
            if (justDone) {
                Text(
                    text =
                        if (state.verifyingRoot) {
                            stringResource(R.string.pick_place_verifying_pallet)
                        } else {
                            stringResource(
                                R.string.pick_place_route_box_ready,
                                displayed.code.orEmpty().takeLast(4),
                                displayed.qtyToTake,
                            )
                        },
                    color = Color.White,
                    style =
                        TextStyle(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 24.sp,
                        ),
                    maxLines = 2,
                    overflow = TextOverflow.Clip,
                )
            } else {
                // produced falls back to 0 when the box has no active product row, so the pill
                // still receives a count.
                val item = displayed.activeProductRow(state)
                val produced = item?.let { state.pickedOf(it.itemId) } ?: 0
                CommandRow3(item, dense)
                CommandStepPill(
                    item,
                    produced,
                    displayed.code.orEmpty().takeLast(4),
                    boxOutcome?.text,
                )
                // The shares bar appears only when no warning or refusal is shown and the item
                // carries demand, and it gets the required quantity and the picked count.
                if (boxOutcome == null) {
                    item?.demand?.let {
                        PlateShares(it.qtyRequired, produced, false)
                    }
                }
            }
        }

        // The hairline is a sibling drawn after the Column, so it lies over the plate's top edge
        // without taking layout space.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(Dimens.placeCommandHairline)
                    .align(Alignment.TopCenter)
                    .background(Color.White.copy(alpha = ALPHA_HAIRLINE)),
        )
    }
}

/**
 * Top line: the outcome message if there is one, in rcvPlateTileQueued and up to three lines,
 * otherwise the box position text. The marketplace logo and the pluralised orders count show only
 * outside dense mode and when no message is shown.
 */
@Composable
private fun CommandRow1(
    displayed: PlaceNodeDto,
    boxIdx: Int,
    total: Int,
    dense: Boolean,
    outcomeMessage: String?,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text =
                outcomeMessage
                    ?: stringResource(R.string.pick_place_route_box_of, boxIdx, total),
            color = if (outcomeMessage != null) rcvPlateTileQueued else Color.White.copy(alpha = ALPHA_66),
            style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp),
            modifier = Modifier.weight(1f),
            maxLines = 3,
        )
        if (!dense && outcomeMessage == null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The logo comes from the first order of the first product and receives null when
                // the box has no products or that product has no orders.
                MarketplaceLogo(displayed.products.firstOrNull()?.orders?.firstOrNull()?.marketplace)
                Text(
                    text =
                        pluralStringResource(
                            R.plurals.pick_place_summary_orders,
                            displayed.orders,
                            displayed.orders,
                        ),
                    color = Color.White.copy(alpha = ALPHA_66),
                    style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Second line: the box code at 40 or 48 sp fills the free width, followed by a white check badge
 * when done, otherwise the quantity as ×N.
 */
@Composable
private fun CommandRow2(
    displayed: PlaceNodeDto,
    justDone: Boolean,
    dense: Boolean,
    keyLen: Int,
) {
    val codeSize =
        if (dense) 40 else 48
    val codeText = displayed.code.orEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.placeCommandCodeRow),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // softWrap false with Clip keeps the code on one line; text that does not fit is cut off,
        // not ellipsised.
        Text(
            text = boxCodeAnnotated(codeText, codeSize, keyLen),
            maxLines = 1,
            overflow = TextOverflow.Clip,
            softWrap = false,
            modifier = Modifier.weight(1f),
        )
        if (justDone) {
            Box(
                modifier =
                    Modifier
                        .size(Dimens.placeCommandDoneCircle)
                        .clip(CircleShape)
                        .background(Color.White),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    tint = rcvPlateOk,
                    modifier = Modifier.size(Dimens.iconInline),
                )
            }
        } else {
            // The quantity is 8 sp smaller than the code in both modes, and its line height is the
            // font size plus 4.
            val qtySize =
                if (dense) 32 else 40
            Text(
                text = "×${displayed.qtyToTake}",
                color = Color.White,
                style =
                    TextStyle(
                        fontSize = qtySize.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = (qtySize + 4).sp,
                    ),
                maxLines = 1,
            )
        }
    }
}

// Codes longer than four characters show the leading part small; of the last four,
// the final keyLen characters are emphasized and the rest are dimmed.
private fun boxCodeAnnotated(
    code: String,
    tailSp: Int,
    keyLen: Int,
): AnnotatedString {
    // The key length is clamped to at least 2 and at most the code length, or 2 when the code is
    // shorter. Example: keyLen 6 on a nine-character code keeps kl at 6, so the whole
    // four-character tail is emphasized and the dimmed part is empty; keyLen 1 becomes 2.
    val kl = keyLen.coerceIn(2, code.length.coerceAtLeast(2))
    val builder = AnnotatedString.Builder()

    // tailDim and key share size, weight and tracking and differ only in colour, so the tail reads
    // as one run of text.
    fun tailDim(text: String) {
        builder.withStyle(
            SpanStyle(
                color = Color.White.copy(alpha = ALPHA_TAIL_DIM),
                fontSize = tailSp.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = CODE_TRACKING,
            ),
        ) {
            append(text)
        }
    }

    fun key(text: String) {
        builder.withStyle(
            SpanStyle(
                color = Color.White,
                fontSize = tailSp.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = CODE_TRACKING,
            ),
        ) {
            append(text)
        }
    }

    // Short codes get no small prefix. Example: "1234" with kl 2 gives dimmed "12" and emphasized
    // "34". "12", or an empty code, is not longer than kl and is emphasized whole.
    if (code.length <= 4) {
        var keyPart = code
        if (code.length > kl) {
            tailDim(code.dropLast(kl))
            keyPart = code.takeLast(kl)
        }
        key(keyPart)
    } else {
        // Example: "AB1234567" with kl 3 gives small "AB123", dimmed "4" and emphasized "567".
        val withoutRoot = code.dropLast(4)
        val tail = code.takeLast(4)
        // The prefix uses a fixed 14 sp, medium weight, half opacity and no letter spacing,
        // whatever tailSp is.
        builder.withStyle(
            SpanStyle(
                color = Color.White.copy(alpha = ALPHA_50),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            ),
        ) {
            append(withoutRoot)
        }
        tailDim(tail.dropLast(kl))
        key(tail.takeLast(kl))
    }
    return builder.toAnnotatedString()
}
