package store.denco.assembler.feature.picking.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk

/**
 * Pure-UI building blocks of the search-by-product screen.
 * None holds state — each takes fully-formed display strings, so they carry no VM
 * dependency and render in a plain compose UI test.
 */

/**
 * TakeHere — the "pick these units from here" answer: a circle sign and title above
 * the qty, then the product identity and an optional shortfall hint. The [cells] slot
 * is placed after the instruction, or first in [notFoundMode]; [placeStrip] is parked
 * at the bottom of the surface.
 */
@Composable
internal fun PickSearchTakeHere(
    answer: PickSearchAnswer.TakeHere,
    modifier: Modifier = Modifier,
    cells: @Composable () -> Unit = {},
    placeStrip: @Composable () -> Unit = {},
    notFoundMode: Boolean = false,
) {
    // The scrollable content rides at the top, and the dest-to-place lane is parked
    // at the bottom in its own box.
    Box(
        modifier
            .testTag("pick_search_answer")
            .background(MaterialTheme.colorScheme.surfaceContainerHigh),
    ) {
        // The extra bottom padding of Dimens.targetMin lets the end of the scroll clear the lane
        // that is overlaid on the bottom of the surrounding box.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceMd)
                .padding(bottom = Dimens.targetMin),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // NotFound drops the sign and the take-here title.
            if (!notFoundMode) {
                // NotFound mode never shows this circle; the candidate's card leads instead.
                PickSearchSignCircle(PickInk.done, PickInk.on)
                PickSearchTitle(stringResource(R.string.pick_search_take_title))
            }
            // NotFound: the candidate's card leads as the first element.
            if (notFoundMode) cells()
            // The qty reuses the remove_skip_qty format with answer.qty.
            Text(
                text = stringResource(R.string.remove_skip_qty, answer.qty),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineSmall,
            )
            PickSearchIdentity(answer.productName, answer.article)
            // The shortfall hint line appears only when the answer carries one.
            answer.shortfallHint?.let {
                Text(
                    text = it,
                    modifier = Modifier.testTag("pick_search_hint"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Normal: the card follows the instruction.
            if (!notFoundMode) cells()
        }
        // The dest-to-place lane is parked at the bottom of the whole surface.
        Box(Modifier.align(Alignment.BottomCenter)) { placeStrip() }
    }
}

/**
 * Elsewhere — the product was found on a pick line: a diamond sign (never the circle)
 * and the partial tone, then the qty and product identity. A second tinted block shows
 * where the line lists the product and, when known, where it stands; [placeStrip]
 * follows below.
 */
@Composable
internal fun PickSearchElsewhere(
    answer: PickSearchAnswer.Elsewhere,
    modifier: Modifier = Modifier,
    notFoundMode: Boolean = false,
    cells: @Composable () -> Unit = {},
    placeStrip: @Composable () -> Unit = {},
) {
    // Both answer blocks share the partial-container tint.
    val tint = PickInk.partialContainer
    // floorGap separates the two tinted blocks and the strip, so they read as separate panels of
    // the same tint.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(PickSearchDimens.floorGap)) {
        // weight(1f) gives this block only the height left after the second block and the place
        // strip are measured. verticalScroll lets the card and qty scroll within that bounded
        // height instead of pushing the later blocks off screen.
        Column(
            Modifier
                .fillMaxWidth()
                // Product card + qty scroll within their weighted share of the column.
                .weight(1f)
                .testTag("pick_search_answer")
                .background(tint)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // NotFound drops the diamond sign; the title carries the distinction.
            if (!notFoundMode) PickSearchSignDiamond(PickInk.partial)
            // The same title slot switches resources by mode, since NotFound has no diamond sign
            // to set it apart.
            PickSearchTitle(
                stringResource(
                    if (notFoundMode) {
                        R.string.pick_search_elsewhere_notfound_title
                    } else {
                        R.string.pick_search_elsewhere_title
                    },
                ),
            )
            // NotFound: the candidate's card comes right after the title, above the qty.
            if (notFoundMode) cells()
            // The qty line uses the same format as in TakeHere.
            Text(
                text = stringResource(R.string.remove_skip_qty, answer.qty),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineSmall,
            )
            PickSearchIdentity(answer.productName, answer.article)
            // Normal: the card follows the qty.
            if (!notFoundMode) cells()
        }
        // Where the item is listed, plus its current location when known.
        Column(
            Modifier
                .fillMaxWidth()
                .testTag("pick_search_answer_second")
                .background(tint)
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            // The label depends on the mode (lies-at in NotFound, listed-at otherwise), but the
            // address value is listedAt in both modes.
            PickSearchAddress(
                stringResource(
                    if (notFoundMode) R.string.pick_search_lies_at else R.string.pick_search_listed_at,
                ),
                answer.listedAt,
            )
            // The standing-at row appears only when a location code is known.
            answer.locationCode?.let {
                PickSearchAddress(stringResource(R.string.pick_search_standing_at), it)
            }
        }
        // Here the strip sits in the column flow below both blocks, not overlaid as in TakeHere,
        // so its height comes out of the weighted first block.
        placeStrip()
    }
}

/**
 * Every NotNeeded answer gets the same subtitle string.
 */
@Composable
internal fun notNeededSubtitle(answer: PickSearchAnswer.NotNeeded): String =
    stringResource(R.string.pick_search_not_needed_sub)

@Composable
internal fun PickSearchQuiet(
    title: String,
    subtitle: String,
    recent: List<PickSearchRecent>,
    modifier: Modifier = Modifier,
) {
    // Status at the top, the recent answers after it, then the next-scan prompt
    // centred in the remaining space.
    Column(modifier, verticalArrangement = Arrangement.Top) {
        Column(
            Modifier
                .fillMaxWidth()
                .testTag("pick_search_answer")
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // The quiet state uses the bar sign in the muted variant colour rather than the circle
            // or diamond.
            PickSearchSignBar(MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.W700,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // With no recent entries, the header is left out as well, and the prompt box takes the
        // freed height.
        if (recent.isNotEmpty()) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(Dimens.spaceMd),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            ) {
                Text(
                    text = stringResource(R.string.pick_search_recent_header),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Each entry is kept to one line, so a long name or note is cut off rather than
                // wrapping.
                recent.forEach { entry ->
                    // One line per recent entry.
                    Text(
                        text = recentGlyph(entry.kind) + "  " + entry.productName + " · " + entry.note,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
        // The prompt takes the leftover height and sits centred in it.
        Box(Modifier
            .fillMaxWidth()
            .weight(1f), contentAlignment = Alignment.Center,) {
            // The prompt is centred in the leftover height that the weighted box takes.
            Text(
                text = stringResource(R.string.pick_search_next_scan),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/** The idle prompt, centred. */
@Composable
internal fun PickSearchIdle(modifier: Modifier = Modifier) {
    // spacedBy with CenterVertically centres the whole group when the modifier gives the column
    // extra height.
    Column(
        modifier.padding(Dimens.spaceLg),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.pick_search_idle_title),
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            text = stringResource(R.string.pick_search_idle_sub),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** A centred notice, with an optional place and an optional "from → to" move. */
@Composable
internal fun PickSearchNotice(
    notice: String,
    move: String?,
    modifier: Modifier = Modifier,
    /** An optional place line shown under the notice; omitted when null. */
    place: String? = null,
) {
    // The group is centred vertically in whatever height the caller's modifier provides.
    Column(
        modifier.padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Every notice leads with the done-coloured circle, whether or not a move follows.
        PickSearchSignCircle(PickInk.done, PickInk.on)
        Text(text = notice, style = MaterialTheme.typography.headlineLarge)
        place?.let {
            Text(
                text = it,
                modifier = Modifier.testTag("pick_search_notice_place"),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        move?.let {
            // Splitting on MOVE_ARROW and keeping the first and last parts means a move with no
            // arrow shows the same text as both from and to, and any middle parts of a longer
            // chain are dropped. For example, "A1 → B2" gives from = "A1" and to = "B2".
            val (from, to) = it.split(MOVE_ARROW).let { parts -> parts.first() to parts.last() }
            Text(
                text = stringResource(R.string.pick_search_relocated_move, from, to),
                style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace),
            )
            // The relocation note appears only together with a move row.
            Text(
                text = stringResource(R.string.pick_search_relocated_note),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Shown while a scanned [code] is being looked up, centred; echoes the code in monospace. */
@Composable
internal fun PickSearchSeeking(code: String, modifier: Modifier = Modifier) {
    // The scanned code is echoed last, in monospace, so it can be matched against the label
    // character by character.
    Column(
        modifier
            .padding(Dimens.spaceLg)
            .testTag("pick_search_seeking"),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.pick_search_seeking_title),
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            text = stringResource(R.string.pick_search_seeking_sub),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text = code,
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun PickSearchTitle(title: String) {
    Text(
        title,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.W700,
        style = MaterialTheme.typography.displaySmall,
    )
}

@Composable
private fun PickSearchIdentity(productName: String, article: String?) {
    Text(
        text = listOfNotNull(productName, article).joinToString("   "),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleLarge,
    )
}

/**
 * One [label]ed address row. The label reads secondary; the [code] is the dominant
 * monospaced value, kept to one line.
 */
@Composable
private fun PickSearchAddress(label: String, code: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleMedium,
        )
        // maxLines = 1 with the default overflow clips a long code instead of wrapping it under
        // the label.
        Text(
            text = code,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.W600,
            style = MaterialTheme.typography.headlineLarge.copy(fontFamily = FontFamily.Monospace),
            maxLines = 1,
        )
    }
}

/**
 * Because this `when` is an expression with no else branch, it must cover every Kind, so a new
 * kind will not compile until it has a glyph here.
 */
private fun recentGlyph(kind: PickSearchRecent.Kind): String = when (kind) {
    PickSearchRecent.Kind.Took -> "✓"
    PickSearchRecent.Kind.Moved -> "↗"
    PickSearchRecent.Kind.Skipped -> "—"
}

// Arrow joining a swap notice's "from → to" row codes.
internal const val MOVE_ARROW = " → "

/**
 * The scanned location's pick history, read-only, keyed by the cell
 * [PickSearchHistoryEntry.locationCode].
 */
@Composable
internal fun PickSearchHistoryStrip(
    history: List<PickSearchHistoryEntry>,
    modifier: Modifier = Modifier,
) {
    // A compact feed: each entry is one row of cell, then action · date.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
        Text(
            text = stringResource(R.string.pick_search_history_header),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )
        // The header always shows; an empty history replaces the rows with a single placeholder
        // line.
        if (history.isEmpty()) {
            Text(
                text = stringResource(R.string.pick_search_history_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            history.forEach { entry ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The weight gives the cell code all width not taken by the meta text, so the
                    // meta keeps its natural width at the row's end.
                    Text(
                        text = entry.locationCode,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily.Monospace,
                        ),
                        modifier = Modifier.weight(1f),
                    )
                    // Action and date, joined when both are present.
                    val meta = if (entry.lastDate.isNotBlank() && entry.action.isNotBlank()) {
                        "${entry.action} · ${entry.lastDate}"
                    } else {
                        // If the action is blank, the date is shown alone; if both are blank, the
                        // row's meta text is blank. A non-blank action with a blank date shows the
                        // action alone.
                        entry.action.ifBlank { entry.lastDate }
                    }
                    Text(
                        text = meta,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
