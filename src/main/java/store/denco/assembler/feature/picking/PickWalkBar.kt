package store.denco.assembler.feature.picking

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import kotlin.text.isNotBlank
import store.denco.assembler.R
import store.denco.assembler.feature.picking.cart.CartChip
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.AppOverflowMenu
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Header bar of the pick walk: a close button, the optional marketplace logo, the list title with a
 * state subtitle, one right-side chip and an overflow menu with the secondary actions.
 */
@Composable
fun PickWalkBar(
    state: PickingUiState,
    onClose: () -> Unit,
    onGoToOffShelf: () -> Unit,
    onOpenSummary: () -> Unit = {},
    onSearch: () -> Unit = {},
    /** Opens the full rack list from the overflow; null drops the item from the menu. */
    onAllRacks: (() -> Unit)? = null,
    /** Passed to the cart chip as its clear action. */
    onClearCart: () -> Unit = {},
    /** Switches to placing mode from the overflow; null drops the item from the menu. */
    onPlaceMode: (() -> Unit)? = null,
    /** Marketplace code of the active queue, shown as a logo in front of the title. */
    marketplace: String? = null,
    /** Called from the logo and the overflow entry; the logo shows only with a non-null [marketplace]. */
    onMarketplace: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    Row(
        Modifier
            .fillMaxWidth()
            .testTag("pick_bar_walk")
            .background(MaterialTheme.colorScheme.surfaceContainerLow)
            .heightIn(min = Dimens.TargetSecondary),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            onClick = onClose,
            modifier = Modifier.size(Dimens.TargetMin),
        ) {
        }
        // Clickable marketplace logo; its a11y label names the marketplace.
        if (marketplace != null && onMarketplace != null) {
            val marketplaceLabel = PickScope.Marketplace(marketplace).label(context)
            val description = androidx.compose.ui.res.stringResource(
                R.string.pick_mp_change_a11y,
                marketplaceLabel,
            )
            // The logo sits in a TargetMin box so its touch target matches the close button.
            Box(
                modifier = Modifier
                    .size(Dimens.TargetMin)
                    .clickable(onClick = onMarketplace)
                    .semantics { this.contentDescription = description },
                contentAlignment = Alignment.Center,
            ) {
                MarketplaceLogo(marketplace = marketplace, size = Rz.logoBig)
            }
        }
        // Unconfirmed rows plus flags, e.g. 2 + 1 = 3. Any value above zero shows the queue chip
        // instead of the off-shelf pill or cart chip, and forces the short title.
        val count = state.unconfirmed.size + state.flags.size
        // Short title when the queue chip is shown, or on compact widths with a large font scale.
        val shortTitle = count > 0 ||
            (currentWidthClass() == WidthClass.Compact &&
                LocalConfiguration.current.fontScale >= 1.3f)
        Column(
            Modifier.weight(1f).testTag("pick_bar_title"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A single clipped line keeps the bar height fixed. The short wording is chosen
            // upstream for when space is tight.
            Text(
                text = pickListTitle(context, state, shortTitle),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Clip,
                maxLines = 1,
            )
            // State summary under the title.
            val screenState = state.screenState(context)
            // A ready-made titleText takes precedence. The string resource and its args are used
            // only when it is null.
            val titleText = screenState.titleText
                ?: stringResource(screenState.title, *screenState.titleArgs.toTypedArray())
            val subtitleStyle = tnum(MaterialTheme.typography.bodySmall).copy(
                fontWeight = androidx.compose.ui.text.font.FontWeight.W500,
            )
            // Error when there are no rows, warning while awaits are left, neutral otherwise.
            val subtitleColor = when {
                // Error colouring applies only when there are no rows, so an error with rows still
                // on screen stays neutral or warning. The error check runs before the awaits check
                // and wins over it.
                state.rows.isEmpty() && state.error != null -> MaterialTheme.colorScheme.error
                state.awaitsLeft > 0 -> store.denco.assembler.ui.theme.LocalDencoWarning.current.warning
                else -> WarehouseTokens.stockInkSecondary
            }
            // Up to two lines, clipped rather than ellipsized, so the bar grows at most to two
            // subtitle lines.
            Text(
                text = titleText,
                modifier = Modifier.testTag("pick_bar_subtitle"),
                style = subtitleStyle,
                color = subtitleColor,
                overflow = TextOverflow.Clip,
                maxLines = 2,
            )
        }
        // One right-side element: the queue chip first, then the off-shelf pill, then the cart chip.
        if (count > 0) {
            PickQueueChip(count = count, modifier = Modifier.testTag("pick_bar_queue_chip"))
        } else {
            // The off-shelf chip composes to Unit, so the elvis falls through to the cart chip
            // only when offShelfEntry returns null. The pair's label is ignored. This inner count
            // shadows the queue count and holds the set-aside number.
            offShelfEntry(context, state)?.let { (_, count) ->
                val description = stringResource(R.string.pick_aside_pill_a11y, count)
                PickHeaderChip(
                    icon = Icons.Outlined.Inventory2,
                    count = count,
                    tint = WarehouseTokens.stockQueuedInk,
                    modifier = Modifier
                        .clickable(
                            onClickLabel = stringResource(R.string.pick_flow_go_to_off_shelf),
                            onClick = onGoToOffShelf,
                        )
                        .semantics { contentDescription = description },
                )
            } ?: state.cartCode?.let { cartCode ->
                CartChip(
                    code = cartCode,
                    onClear = onClearCart,
                    modifier = Modifier.testTag("pick_bar_cart_chip"),
                )
            }
        }
        // Search is always in the menu; the other entries appear only when their action is given.
        AppOverflowMenu(
            buildList {
                // Menu order is fixed: marketplace, search, racks, place mode, then summary.
                // Entries with a null action are left out, so the positions shift.
                if (onMarketplace != null) {
                    add(androidx.compose.ui.res.stringResource(R.string.pick_mp_menu) to onMarketplace)
                }
                add(androidx.compose.ui.res.stringResource(R.string.pick_action_search) to onSearch)
                if (onAllRacks != null) {
                    add(androidx.compose.ui.res.stringResource(R.string.pick_racks_title) to onAllRacks)
                }
                if (onPlaceMode != null) {
                    add(androidx.compose.ui.res.stringResource(R.string.pick_mode_place) to onPlaceMode)
                }
                // Reopens a summary the user dismissed.
                if (state.summaryDismissed) {
                    // Added only after the user has dismissed the summary, so the menu never
                    // offers to reopen a summary that is still showing.
                    add(androidx.compose.ui.res.stringResource(R.string.pick_summary_action) to onOpenSummary)
                }
            },
        )
    }
}

/**
 * Chip with the number of queued notes; the full text goes to its content description.
 */
@Composable
private fun PickQueueChip(count: Int, modifier: Modifier = Modifier) {
    // Only the number is drawn. The sentence with the count goes to the content description for
    // screen readers.
    val label = androidx.compose.ui.res.stringResource(R.string.pick_state_net_queue, count)
    PickHeaderChip(
        icon = Icons.Outlined.CloudOff,
        count = count,
        tint = WarehouseTokens.stockQueuedInk,
        modifier = modifier.semantics { contentDescription = label },
    )
}

/**
 * Icon and count on a rounded surface, both tinted with [tint].
 */
@Composable
private fun PickHeaderChip(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    count: Int,
    tint: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .clip(MaterialTheme.shapes.large)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = Dimens.SpaceXs, vertical = Dimens.SpaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the enclosing chip's semantics carry the full
        // label. A second description would be read twice.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(Dimens.RcvIcon),
            tint = tint,
        )
        Text(
            text = count.toString(),
            style = tnum(MaterialTheme.typography.labelLarge),
            color = tint,
            maxLines = 1,
        )
    }
}

/**
 * The walk title: the list number in the short or full wording, or the generic scope title when the
 * state has no list number.
 */
fun pickListTitle(context: android.content.Context, state: PickingUiState, shortTitle: Boolean): String {
    // A blank list number counts as missing and falls back to the generic scope title, so the
    // title never shows an empty number.
    val listNo = state.listNo?.takeIf { it.isNotBlank() }
    return if (listNo != null) {
        context.getString(
            if (shortTitle) R.string.pick_list_title_short else R.string.pick_list_title,
            listNo,
        )
    } else {
        context.getString(R.string.pick_scope_title)
    }
}

/**
 * Label and count for the off-shelf pill, or null while nothing is set aside.
 */
fun offShelfEntry(context: android.content.Context, state: PickingUiState): Pair<String, Int>? {
    val n = asideCount(state)
    // Zero or a negative count hides the pill. That lets the cart chip take the right-side slot.
    if (n <= 0) return null
    // The label is resolved here but not shown by the bar, which builds its own pill description.
    val a11y = context.getString(R.string.pick_flow_excluded_pill)
    return a11y to n
}
