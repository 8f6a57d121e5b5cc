package store.denco.assembler.feature.rozysk

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import store.denco.assembler.R
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.pressScale
import store.denco.assembler.ui.component.rz.rememberPressSource
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Cabinet names longer than this use the smaller style when the font is big. */
private const val LONG_NAME = 20

/** Short marketplace label for the strip's subscript. */
@Composable
fun mpName(mp: RzMp): String = stringResource(
    when (mp) {
        RzMp.All -> R.string.rz_fs_all_mp
        RzMp.Wb -> R.string.rz_mp_wb_short
        RzMp.Ozon -> R.string.mp_ozon
        RzMp.Ym -> R.string.rz_mp_ym_short
        RzMp.Avito -> R.string.rz_mp_avito_short
    },
)

/** The status label; absent for "все" (there is no status). */
@Composable
fun statusName(f: RzFilter): String? = when (f) {
    // Null lets callers drop the status with ?.let or listOfNotNull rather than show an empty
    // label.
    RzFilter.All -> null
    RzFilter.Declared -> stringResource(R.string.rz_chip_declared)
    RzFilter.Older7 -> stringResource(R.string.rz_chip_older7)
}

/**
 * The entry strip – a single tall tappable slab that opens the filters.
 *
 * Wide: status pill and the funnel with the count sit on the right;
 * narrow: the status becomes a small badge on the logo's corner.
 */
@Composable
fun RzFilterStrip(
    model: RzFilterModel,
    actions: RzActions,
    modifier: Modifier = Modifier,
) {
    val palette = rzPalette()
    val dev = rzDev()
    // A positive count tints the slab, colours the border with the accent and shows the reset
    // button. A count of 0 shows the plain slab.
    val active = model.active > 0
    val shape = RoundedCornerShape(Rz.stripRadius)

    // Inactive: a quiet raised slab, visibly tappable. Active: tinted.
    val brush = if (active) SolidColor(palette.accBg) else Brush.verticalGradient(listOf(palette.raised, palette.base))
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(start = dev.pad, top = Rz.spaceXs, end = dev.pad)
                .height(Rz.stripH),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same source feeds pressScale and the clickable, so the scale and the indication
        // react to one press.
        val source = rememberPressSource()
        // The clip comes before the background, border and clickable, so the fill, the outline and
        // the press feedback all stay inside the rounded shape.
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .pressScale(source)
                    .shadow(
                        elevation = Rz.stripShadow,
                        shape = shape,
                        ambientColor = palette.shadow,
                        spotColor = palette.shadow,
                    ).clip(shape)
                    .background(brush)
                    .border(
                        Rz.hairline,
                        if (active) palette.acc else palette.line,
                        shape,
                    ).clickable(
                        interactionSource = source,
                        indication = LocalIndication.current,
                        onClickLabel = stringResource(R.string.rz_fs_open),
                        role = Role.Button,
                        onClick = actions.openFilters,
                    ),
        ) {
            // The Triple compares by value, so only a change of marketplace, status or cabinet
            // starts a crossfade. With motion off, the duration is 0 and the content swaps at
            // once.
            Crossfade(
                targetState = Triple(model.mp, model.status, model.cabinet),
                modifier = Modifier.fillMaxSize(),
                animationSpec = tween(if (rememberMotionEnabled()) 160 else 0),
                label = "rzStrip",
            ) { k ->
                // Only the query part animates; the rest of the model keeps its defaults.
                val snapshot = RzFilterModel(k.first, k.second, k.third)
                Row(
                    modifier = Modifier.fillMaxSize().padding(horizontal = Rz.spaceXs),
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The logo draws the status badge only when the strip is not wide.
                    StripLogo(snapshot, narrow = !dev.wide)
                    StripText(snapshot, modifier = Modifier.weight(1f))
                    // Wide: status and count sit right here.
                    if (dev.wide) {
                        // A null status ("все") draws no pill.
                        statusName(snapshot.status)?.let { RzPill(it, RzPillTone.Wait) }
                        Funnel(snapshot.active)
                    }
                }
            }
        }

        // Reset clears the applied filters.
        if (active) {
            // Rendered only while filters are active, so reset never shows on an empty filter set.
            Box(
                modifier =
                    Modifier
                        .size(Rz.stripClose)
                        .clip(RoundedCornerShape(Rz.searchRadius))
                        .border(
                            Rz.hairline,
                            palette.line2,
                            RoundedCornerShape(Rz.searchRadius),
                        ).clickable(role = Role.Button, onClick = actions.resetFilters),
                contentAlignment = Alignment.Center,
            ) {
                // The icon carries the only description of the reset button.
                androidx.compose.material3.Icon(
                    Icons.Outlined.Close,
                    contentDescription = stringResource(R.string.rz_fs_strip_reset),
                    modifier = Modifier.size(Rz.iconMd),
                    tint = palette.t2,
                )
            }
        }
    }
}

/**
 * The leading logo. A marketplace gets its `MarketplaceLogo`; the one
 * exception is "все", where no single marketplace applies, so a grid icon
 * is shown instead.
 *
 * In the narrow state the status is the small round badge on the logo's
 * corner – a separate element, not a recolouring of the art.
 */
@Composable
private fun StripLogo(
    model: RzFilterModel,
    narrow: Boolean,
) {
    val palette = rzPalette()
    Box(modifier = Modifier.size(Rz.logoBig), contentAlignment = Alignment.TopStart) {
        // "все" has no marketplace art, so it gets a neutral tile the same size as a logo.
        if (model.mp == RzMp.All) {
            Box(
                modifier =
                    Modifier
                        .size(Rz.logoBig)
                        .clip(RoundedCornerShape(Rz.chipRadius))
                        .background(palette.overlay),
                contentAlignment = Alignment.Center,
            ) {
                androidx.compose.material3.Icon(
                    Icons.Outlined.GridView,
                    contentDescription = null,
                    modifier = Modifier.size(Rz.iconSm),
                    tint = palette.t2,
                )
            }
        } else {
            MarketplaceLogo(marketplace = model.mp.wire, size = Rz.logoBig)
        }

        // The badge appears only in the narrow state, because the wide state shows the status as a
        // pill. Offsetting by a third of the badge size pushes it partly past the logo's corner.
        if (narrow && model.status != RzFilter.All) {
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomEnd)
                        .offset(Rz.stripBadge / 3, Rz.stripBadge / 3)
                        .size(Rz.stripBadge)
                        .clip(RoundedCornerShape(Rz.radiusFull))
                        .background(palette.accSolid),
                contentAlignment = Alignment.Center,
            ) {
                // Older7 gets the clock icon. Declared, the only other status that reaches here,
                // gets the search icon.
                androidx.compose.material3.Icon(
                    if (model.status == RzFilter.Older7) Icons.Outlined.Schedule else Icons.Outlined.Search,
                    contentDescription = null,
                    modifier = Modifier.size(Rz.stripBadgeIcon),
                    tint = androidx.compose.ui.graphics.Color.White,
                )
            }
        }
    }
}

/**
 * The two query lines. Cabinet is the one that disambiguates, so it owns
 * the primary position and the marketplace subscript (shown only when no
 * cabinet is chosen) is secondary (grey, small) under it.
 */
@Composable
private fun StripText(
    model: RzFilterModel,
    modifier: Modifier,
) {
    val palette = rzPalette()
    // If the name overflows, switch to the smaller style with 3 lines instead of 2.
    var overflowed by remember(model.cabinet) { mutableStateOf(false) }
    val name = model.cabinet != null
    // For example, with a big font, a 25-character cabinet starts in the smaller style before any
    // layout. A name of exactly 20 characters does not, and switches only if it overflows.
    val expand = overflowed || (rzDev().bigFont && (model.cabinet?.length ?: 0) > LONG_NAME)
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs / 2)) {
        // Overflow is reported after layout. Setting overflowed then recomposes this text with the
        // smaller style and three lines.
        Text(
            text = model.cabinet ?: stringResource(R.string.rz_fs_all_clients),
            color = palette.text,
            style = if (expand) RzText.stripNameSm else RzText.stripName,
            maxLines = if (expand) 3 else 2,
            onTextLayout = { if (it.hasVisualOverflow) overflowed = true },
        )
        // The subscript appears only when no cabinet is chosen. A chosen cabinet is shown alone.
        if (!name) {
            // The status is joined only when a marketplace is chosen. With "все", only the
            // marketplace label is shown. For Wb with Declared, the line is the two labels joined
            // by " · ".
            Text(
                text =
                    listOfNotNull(
                        mpName(model.mp),
                        statusName(model.status).takeUnless { model.mp == RzMp.All },
                    ).joinToString(" · "),
                color = palette.t2,
                style = RzText.cab,
                maxLines = 1,
            )
        }
    }
}

/**
 * Funnel icon with a number badge on its corner when the count is positive.
 */
@Composable
private fun Funnel(count: Int) {
    val palette = rzPalette()
    Box(modifier = Modifier.size(Rz.logoBig), contentAlignment = Alignment.TopStart) {
        androidx.compose.material3.Icon(
            Icons.Outlined.FilterAlt,
            contentDescription = null,
            modifier = Modifier.size(Rz.logoBig),
            tint = palette.t2,
        )
        // No badge is drawn at 0. widthIn only sets a minimum, so a multi-digit count widens the
        // pill instead of being clipped.
        if (count > 0) {
            Text(
                text = count.toString(),
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .offset(Rz.stripBadge / 3, -Rz.stripBadge / 3)
                        .widthIn(min = Rz.stripBadge)
                        .clip(RoundedCornerShape(Rz.radiusFull))
                        .background(palette.accSolid),
                style = RzText.chip,
                color = androidx.compose.ui.graphics.Color.White,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}
