/*
 * Builds the Compose pieces of a pallet-bound place card: a tone-coloured banner, numbered box
 * rows with a photo and a trailing state, a static skeleton row of the same shape, a "maybe here"
 * row with two answer buttons, a Go call-to-action, a quiet message plate, a retry button and a
 * dock hint. The composables hold no state of their own and draw only from their parameters, so
 * callers decide which pieces appear and in what order. `rowHair`, `PalletPhoto` and
 * `PalletButton` are the shared building blocks, and all sizes and colours come from `PlaceV3` and
 * `WarehouseTokens`. Test tags on the banner, the box rows and the maybe row let UI tests find
 * them.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.placecard.cardTnum
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.rcvPlateError
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Pallet-bound place cards: same `PlaceV3` container + hairline-row
// language as the flat-tote kit, but box-first content (a box photo per
// row). Own tags/tokens.

const val PLACE_BANNER_TAG = "place_card_banner"

/**
 * Tags the outer column of `MaybeHereRow`, so a test locating it gets the whole block: photo, text
 * and both buttons.
 */
const val PLACE_MAYBE_ROW_TAG = "place_card_maybe"

/**
 * Used by `PalletButton` when `enabled` is false; the alpha covers the whole button, so the fill,
 * border and text all fade together.
 */
private const val DISABLED_ALPHA = 0.38f

/**
 * Makes the surface-coloured circle behind the Go icon translucent, so the accent fill of the card
 * shows through it.
 */
private const val GO_ICON_ALPHA = 0.18f

/**
 * Width fraction of the first skeleton bar. `fillMaxWidth` takes it as a share of the weighted
 * text column, not of the whole row.
 */
private const val SKEL_SHORT = 0.6f

/**
 * The second skeleton bar is longer than the first (0.85 against 0.6), so the two bars do not read
 * as one even block.
 */
private const val SKEL_LONG = 0.85f

/** Banner text sizes; numbers + qty pills stay tnum. */
private const val TITLE_SP = 22f

/**
 * A line height of 26sp on 22sp text gives 4sp of leading inside the fixed-height banner.
 */
private const val TITLE_LH = 26f

/**
 * Subtitle size, smaller than the 22sp title so the one-line title stays the main read.
 */
private const val SUB_SP = 14f

/**
 * Subtitle line height; 18sp on 14sp text.
 */
private const val SUB_LH = 18f

/**
 * Alpha applied to a copy of `stockInk` for the subtitle, which keeps the same hue at a lower
 * weight.
 */
private const val SUB_ALPHA = 0.85f

/** The top "now" banner: a plate whose colour follows the spec's tone,
 *  with the text crossfading between specs. */
@Composable
internal fun NowBanner(spec: BannerSpec) {
    // When the tone changes, the plate colour animates from its current value to the new tone's
    // colour instead of jumping. The `when` is an expression with no else branch, so a new
    // `BannerTone` value will not compile until it has a branch here.
    val bg by animateColorAsState(
        targetValue = when (spec.tone) {
            BannerTone.Idle -> rcvPlateIdle
            BannerTone.Ok -> rcvPlateOk
            BannerTone.Err -> rcvPlateError
        },
        animationSpec = PickMotion.banner(),
        label = "banner-bg",
    )
    // The height is fixed at `PlaceV3.banner`, so a spec with or without `sub` never changes the
    // banner's height or moves the content below it.
    Box(
        Modifier
            .testTag(PLACE_BANNER_TAG)
            .fillMaxWidth()
            .height(PlaceV3.banner)
            .background(bg),
    ) {
        // Keyed on the whole spec, so any new spec value that is not equal to the old one starts a
        // fade. The lambda reads `shown`, not `spec`, so the outgoing layer keeps its old text
        // while it fades out.
        Crossfade(
            targetState = spec,
            animationSpec = PickMotion.banner(),
            label = "banner-text",
        ) { shown ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = PlaceV3.bannerPadH),
                verticalArrangement = Arrangement.Center,
            ) {
                // `maxLines = 1` keeps a long title on one line inside the fixed banner height
                // rather than letting it wrap and overflow.
                Text(
                    shown.title,
                    color = WarehouseTokens.stockInk,
                    fontSize = TITLE_SP.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = TITLE_LH.sp,
                    maxLines = 1,
                )
                // A null `sub` leaves the title on its own, and `Arrangement.Center` then centres
                // that single line vertically.
                shown.sub?.let { sub ->
                    Text(
                        sub,
                        color = WarehouseTokens.stockInk.copy(alpha = SUB_ALPHA),
                        fontSize = SUB_SP.sp,
                        lineHeight = SUB_LH.sp,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/** Top hairline on every row, a bottom one on the last row, and an
 *  optional stockAccent rail along the leading edge. */
private fun Modifier.rowHair(last: Boolean, rail: Boolean = false): Modifier =
    drawWithContent {
        // Content is drawn first, so the hairlines and rail paint on top of the row's background
        // and content.
        drawContent()
        // The top line runs across the full width at y = 0. `strokeWidth` is in pixels here, so
        // the line is 1px at every density.
        drawLine(
            PlaceV3.hair,
            Offset(0f, 0f),
            Offset(size.width, 0f),
            strokeWidth = 1f,
        )
        // Only the last row adds a bottom line, so stacked rows share one line at each join
        // instead of doubling it. The line is set 1px above the bottom edge.
        if (last) {
            drawLine(
                PlaceV3.hair,
                Offset(0f, size.height - 1f),
                Offset(size.width, size.height - 1f),
                strokeWidth = 1f,
            )
        }
        // The rail starts at the origin and spans the full height, `pRail` wide after the dp-to-px
        // conversion. It is drawn last, so it covers the left end of both hairlines.
        if (rail) {
            drawRect(
                WarehouseTokens.stockAccent,
                size = Size(PlaceV3.pRail.toPx(), size.height),
            )
        }
    }

/** The pallet-box board cell: № badge | photo | title | trailing.
 *  The trailing is the ✓ for a settled box, else the take ‹N›.
 *  `now` = current focus (rail + accent-soft); `done` = settled
 *  (ok-soft). */
@Composable
internal fun PalletBoxRow(
    n: Int,
    photo: String?,
    code: String,
    goods: String,
    take: Int,
    done: Boolean,
    now: Boolean,
    last: Boolean,
    onClick: () -> Unit,
) {
    // `done` is checked before `now`, so a box that is both settled and current gets `okSoft`. The
    // rail and the filled badge still follow `now` alone.
    val bg by animateColorAsState(
        targetValue = when {
            done -> PlaceV3.okSoft
            now -> PlaceV3.accentSoft
            else -> PlaceV3.surface
        },
        animationSpec = PickMotion.std(),
        label = "pallet-box-bg",
    )
    // `rowHair` comes before `pressScaled` and `padding`, so the lines and rail span the full row
    // outside the inner padding. The tag is a plain literal shared by every box row.
    Row(
        modifier = Modifier
            .testTag("place_card_box")
            .fillMaxWidth()
            .heightIn(min = PlaceV3.pRow)
            .background(bg)
            // The stockAccent rail marks the current box; together with
            // the filled № badge it is the non-colour focus cue.
            .rowHair(last, rail = now)
            .pressScaled(onClick = onClick)
            .padding(
                start = PlaceV3.pRowPadStart,
                top = PlaceV3.gap4,
                end = PlaceV3.pRowPadEnd,
                bottom = PlaceV3.gap4,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.pRowGap),
    ) {
        // № badge: current = stockAccent fill, otherwise spot (neutral).
        Box(
            modifier = Modifier
                .size(PlaceV3.pNumber)
                .background(
                    if (now) {
                        WarehouseTokens.stockAccent
                    } else {
                        PlaceV3.spot
                    },
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // On the accent-filled badge the number switches to `surface` for contrast. `n` is
            // printed as given, with no range check.
            Text(
                n.toString(),
                color = if (now) {
                    PlaceV3.surface
                } else {
                    WarehouseTokens.stockInk
                },
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                style = cardTnum,
            )
        }
        // `MaybeHereRow` uses the same tile, so photos match in size across both kinds of row.
        PalletPhoto(photo)
        // Heavy pallet-box title + a lighter goods line.
        Column(Modifier.weight(1f)) {
            // The box `code` goes into the `pcard_title_box` string as its format argument;
            // `cardTnum` keeps the digits at even widths.
            Text(
                stringResource(R.string.pcard_title_box, code),
                color = WarehouseTokens.stockInk,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp,
                style = cardTnum,
            )
            // A blank goods string drops the second line, leaving the row's height to the title
            // and the `pRow` minimum.
            if (goods.isNotBlank()) {
                Text(
                    goods,
                    color = PlaceV3.ink2,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                )
            }
        }
        // The trailing is the state: settled → a ✓, otherwise the take ‹N›.
        if (done) {
            // The check has a content description, so the settled state is announced. The take
            // quantity is not shown once a box is `done`.
            Icon(
                Icons.Outlined.Check,
                contentDescription = stringResource(
                    R.string.pick_place_taken_label,
                ),
                modifier = Modifier.size(PlaceV3.pIcon),
                tint = PlaceV3.okInk,
            )
        } else {
            // `take` is shown exactly as passed, so a zero or negative value is displayed as is.
            TakeQty(take)
        }
    }
}

/** Pallet-box photo tile: a rounded, spot-filled tile with the image
 *  cropped to fill it. */
@Composable
private fun PalletPhoto(url: String?) {
    // `clip` comes before `background`, so the `spot` fill gets the rounded corners, and it shows
    // wherever the image does not cover the tile.
    Box(
        modifier = Modifier
            .size(PlaceV3.pPhotoW, PlaceV3.pPhotoH)
            .clip(RoundedCornerShape(PlaceV3.pPhotoRadius))
            .background(PlaceV3.spot),
    ) {
        // `ContentScale.Crop` scales the image to cover the whole tile and trims the overflow, so
        // every photo fills the same `pPhotoW` × `pPhotoH` frame.
        DencoAsyncImage(
            url = url,
            modifier = Modifier.fillMaxSize(),
            shape = PlaceV3.pPhotoRadius,
            sizeOverride = PlaceV3.pPhotoH,
            contentScale = ContentScale.Crop,
        )
    }
}

/** Unsettled-box take quantity ‹N›: `take` caption + big N (tnum)
 *  + `units` caption, all aligned on the caption baseline. */
@Composable
private fun TakeQty(n: Int) {
    // `Alignment.Top` is the row default, but each child sets `alignByBaseline`, which overrides
    // it. That lines the 14sp captions and the 24sp number up on one text baseline.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.pGap3),
    ) {
        Text(
            stringResource(R.string.pcard_pill_take),
            Modifier.alignByBaseline(),
            color = PlaceV3.ink2,
            fontSize = 14.sp,
        )
        // `maxLines = 1` stops a large number from wrapping under its captions.
        Text(
            n.toString(),
            Modifier.alignByBaseline(),
            color = WarehouseTokens.stockInk,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = cardTnum,
        )
        Text(
            stringResource(R.string.pick_qty_units),
            Modifier.alignByBaseline(),
            color = PlaceV3.ink2,
            fontSize = 14.sp,
        )
    }
}

/** One pallet-box skeleton cell while the pallet loads — shaped like
 *  `PalletBoxRow` (badge + photo tile + two bars) so the real box list
 *  lands without a layout jump. Motionless placeholder. */
@Composable
internal fun PalletSkeletonRow(last: Boolean) {
    // Uses the same min height, padding, spacing and badge and photo sizes as `PalletBoxRow`, but
    // has no tag, no animated background, no rail and no press handling, so it stays static and
    // cannot be tapped.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PlaceV3.pRow)
            .background(PlaceV3.surface)
            .rowHair(last)
            .padding(
                start = PlaceV3.pRowPadStart,
                top = PlaceV3.gap4,
                end = PlaceV3.pRowPadEnd,
                bottom = PlaceV3.gap4,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.pRowGap),
    ) {
        Box(
            // № skeleton badge: matches the real row's badge footprint.
            Modifier
                .size(PlaceV3.pNumber)
                .background(PlaceV3.spot, CircleShape),
        )
        // Photo placeholder with the same size and corner radius as `PalletPhoto`, drawn as a
        // plain rounded `spot` rectangle.
        Box(
            Modifier
                .size(PlaceV3.pPhotoW, PlaceV3.pPhotoH)
                .background(
                    PlaceV3.spot,
                    RoundedCornerShape(PlaceV3.pPhotoRadius),
                ),
        )
        // A gap of twice `pGap3` separates the two bars, which stand in for the title and goods
        // lines.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(PlaceV3.pGap3 * 2f)) {
            Box(
                Modifier
                    .fillMaxWidth(SKEL_SHORT)
                    .height(PlaceV3.pSkelBar)
                    .background(
                        PlaceV3.spot,
                        RoundedCornerShape(PlaceV3.pPhotoRadius),
                    ),
            )
            Box(
                Modifier
                    .fillMaxWidth(SKEL_LONG)
                    .height(PlaceV3.pSkelBar)
                    .background(
                        PlaceV3.spot,
                        RoundedCornerShape(PlaceV3.pPhotoRadius),
                    ),
            )
        }
    }
}

/** Shared pillbox. accent=true → stockAccent fill + surface ink;
 *  else surface fill with a hairline border + ink. `height` is the
 *  button's min-height — `pButton` by default, `pButtonRetry` for
 *  `PalletRetry`. */
@Composable
internal fun PalletButton(
    text: String,
    accent: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = PlaceV3.pButton,
    fontSize: TextUnit = 16.sp,
    onClick: () -> Unit,
) {
    // The same shape is used by `clip` and by `border`, so the hairline border follows the clipped
    // rounded corners.
    val shape = RoundedCornerShape(PlaceV3.pButtonRadius)
    // `heightIn` sets only a minimum, so larger text can still grow the button. `pressScaled`
    // receives `enabled`, so the disabled look and the disabled input go together.
    Box(
        modifier = modifier
            .heightIn(min = height)
            .alpha(if (enabled) 1f else DISABLED_ALPHA)
            .clip(shape)
            .background(
                if (accent) WarehouseTokens.stockAccent else PlaceV3.surface,
            )
            .then(
                if (accent) {
                    Modifier
                } else {
                    // Only the non-accent button gets a border. The accent branch adds the empty
                    // `Modifier`, which leaves the chain unchanged.
                    Modifier.border(PlaceV3.pButtonBorder, PlaceV3.hair, shape)
                },
            )
            .pressScaled(enabled, onClick)
            .padding(horizontal = PlaceV3.pButtonPadH),
        contentAlignment = Alignment.Center,
    ) {
        // Centred alignment keeps wrapped lines centred when the label runs longer than one line.
        Text(
            text,
            color = if (accent) PlaceV3.surface else WarehouseTokens.stockInk,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/** The "maybe here" box row: photo, name and the remaining count, with
 *  a not-found / found button pair below. */
@Composable
internal fun MaybeHereRow(
    photo: String?,
    name: String,
    left: Int,
    accent: Boolean,
    enabled: Boolean,
    onNotFound: () -> Unit,
    onFound: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The bottom padding is applied before `background`, so the gap below the row stays unpainted.
    // `rowHair(last = true)` draws both a top and a bottom hairline because this row stands on its
    // own.
    Column(
        modifier = modifier
            .testTag(PLACE_MAYBE_ROW_TAG)
            .padding(bottom = PlaceV3.pMaybeGap)
            .fillMaxWidth()
            .background(PlaceV3.surface)
            .rowHair(last = true)
            .padding(
                horizontal = PlaceV3.padH,
                vertical = PlaceV3.gap8,
            ),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(PlaceV3.pRowGap),
        ) {
            PalletPhoto(photo)
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    name,
                    color = WarehouseTokens.stockInk,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
                // `left` is the format argument of `pcl_maybe_row`; `cardTnum` keeps the count's
                // digits tabular.
                Text(
                    stringResource(R.string.pcl_maybe_row, left),
                    color = PlaceV3.ink2,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    style = cardTnum,
                )
            }
        }
        // The box's own not-found / found answer.
        Row(
            modifier = Modifier
                .padding(top = PlaceV3.gap8)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8),
            verticalAlignment = Alignment.Top,
        ) {
            // Not-found is never accented; found takes the accent when asked.
            PalletButton(
                text = stringResource(R.string.pick_place_box_not_found_button),
                accent = false,
                modifier = Modifier.weight(1f),
                enabled = enabled,
                onClick = onNotFound,
            )
            // Both buttons have weight 1f, so they split the width equally. Both share `enabled`,
            // so they are always disabled together.
            PalletButton(
                text = stringResource(R.string.pcl_maybe_found),
                accent = accent,
                modifier = Modifier.weight(1f),
                enabled = enabled,
                onClick = onFound,
            )
        }
    }
}

/** The in-container Go row: a rounded stockAccent CTA with a place icon,
 *  a title, the `caption` in [cardTnum] and a trailing chevron. */
@Composable
internal fun GoCard(caption: String, onClick: () -> Unit) {
    // The padding before `clip` insets the card on the start, top and end sides only, and keeps
    // that margin outside the rounded fill and the press area.
    Row(
        modifier = Modifier
            .padding(
                start = PlaceV3.padH,
                top = PlaceV3.padH,
                end = PlaceV3.padH,
            )
            .fillMaxWidth()
            .heightIn(min = PlaceV3.pGo)
            .clip(RoundedCornerShape(PlaceV3.pGoRadius))
            .background(WarehouseTokens.stockAccent)
            .pressScaled(onClick = onClick)
            .padding(
                horizontal = PlaceV3.pButtonPadH,
                vertical = PlaceV3.gap8,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.padH),
    ) {
        // A translucent circle sits behind the place icon so the icon reads as a badge on the
        // accent fill.
        Box(
            modifier = Modifier
                .size(PlaceV3.pGoIcon)
                .background(
                    PlaceV3.surface.copy(alpha = GO_ICON_ALPHA),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.Place,
                contentDescription = null,
                modifier = Modifier.size(PlaceV3.pIcon),
                tint = PlaceV3.surface,
            )
        }
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(R.string.pcl_go_row),
                color = PlaceV3.surface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp,
            )
            // The caption uses the same 0.85 alpha as the banner subtitle, here as a literal on
            // `surface` rather than through `SUB_ALPHA`.
            Text(
                caption,
                color = PlaceV3.surface.copy(alpha = 0.85f),
                fontSize = 14.sp,
                lineHeight = 18.sp,
                // Caption digits are tabular (cardTnum).
                style = cardTnum,
            )
        }
        // The auto-mirrored chevron flips in right-to-left layouts, so it always points toward the
        // end edge.
        Icon(
            Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(PlaceV3.pIcon),
            tint = PlaceV3.surface,
        )
    }
}

/** The bottom quiet message plate: a rounded spot plate so the message
 *  reads as a plate, not a bare caption. The caller picks the text; this
 *  pins treatment only. */
@Composable
internal fun QuietPlate(text: String) {
    // Padding, then background, then padding: the outer margin sits outside the `spot` plate, and
    // the inner padding insets the text inside it.
    Text(
        text,
        modifier = Modifier
            .padding(
                start = PlaceV3.bannerPadH,
                top = PlaceV3.pQuietTop,
                end = PlaceV3.bannerPadH,
                bottom = PlaceV3.pQuietBottom,
            )
            .fillMaxWidth()
            .background(
                PlaceV3.spot,
                RoundedCornerShape(PlaceV3.pQuietRadius),
            )
            .padding(
                horizontal = PlaceV3.padH,
                vertical = PlaceV3.pQuietPadV,
            ),
        color = PlaceV3.ink2,
        fontSize = 14.sp,
        lineHeight = 18.sp,
    )
}

/** Retry row: a full-width accent CTA with the taller `pButtonRetry`
 *  target. */
@Composable
internal fun PalletRetry(onClick: () -> Unit) {
    // The Box padding sets the retry button's margins; it has a smaller bottom gap (`gap4`) than
    // its top and sides (`padH`).
    Box(
        Modifier.padding(
            start = PlaceV3.padH,
            top = PlaceV3.padH,
            end = PlaceV3.padH,
            bottom = PlaceV3.gap4,
        ),
    ) {
        // `enabled` is left at its default of true, so retry is always tappable. The taller
        // `pButtonRetry` and 18sp text make this button larger than the default pill.
        PalletButton(
            text = stringResource(R.string.action_retry),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            height = PlaceV3.pButtonRetry,
            fontSize = 18.sp,
            onClick = onClick,
        )
    }
}

/** Dock hint: an offline/scan cue with a leading icon, ink only.
 *  A [RowScope] extension so it can take the remaining dock width. */
@Composable
internal fun RowScope.DockHintText(hint: DockHint) {
    Row(
        // weight = the remaining width of the dock row.
        Modifier.weight(1f),
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.pDockGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An offline hint shows the no-Wi-Fi icon and any other hint shows the scanner icon. The
        // icon has no content description, so `hint.text` alone carries the meaning for
        // accessibility.
        Icon(
            if (hint.offline) {
                Icons.Outlined.WifiOff
            } else {
                Icons.Outlined.QrCodeScanner
            },
            contentDescription = null,
            modifier = Modifier.size(PlaceV3.pIcon),
            tint = WarehouseTokens.stockInk,
        )
        // No `maxLines` is set, so a long hint wraps within the weighted width instead of being
        // cut off.
        Text(
            hint.text,
            color = WarehouseTokens.stockInk,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
        )
    }
}
