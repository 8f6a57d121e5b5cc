/*
 * Draws three stateless inline banners on the error-container surface, each full-width with outer
 * padding and the medium shape. GuardBanner shows a GuardInfo message, with an optional owner
 * line. ClaimErrorBanner shows a plain message. Both end with a dismiss text button that only
 * invokes onDismiss. StrandedClaimBanner shows an order number and a hint above resume and release
 * buttons. The caller owns whether each banner is shown and the releasing flag, because none of
 * the composables hides itself or keeps state.
 */
package store.denco.assembler.feature.assembly

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

// Guard / claim conflict banners
// ---------------------------------------------------------------------------
//
// Dismissible inline banners on the error-container surface that show
// why an action was rejected.

@Composable
fun GuardBanner(
    info: GuardInfo,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and the padding is applied before the Surface paints its
    // background. The padding therefore acts as outer margin around the coloured area, not as
    // inner spacing.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        shape = androidx.compose.material3.MaterialTheme.shapes.medium,
        color = androidx.compose.material3.MaterialTheme.colorScheme.errorContainer,
    ) {
        Row(
            modifier = Modifier.padding(Dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all the width the dismiss button does not need. The
            // button keeps its intrinsic width at the row's end, and long text wraps inside the
            // column.
            Column(modifier = Modifier.weight(1f)) {
                // A blank or whitespace-only message falls back to the generic busy title. For
                // example, a message of "  " renders the guard_busy_title resource instead.
                Text(
                    text = info.message.ifBlank { stringResource(R.string.guard_busy_title) },
                    style = MaterialTheme.typography.titleSmall,
                    color = androidx.compose.material3.MaterialTheme.colorScheme.onErrorContainer,
                )
                // The owner line appears only when ownerLogin is non-null. An empty login still
                // renders the line, with an empty string formatted into guard_busy_owner.
                info.ownerLogin?.let {
                    Text(
                        text = stringResource(R.string.guard_busy_owner, it),
                        style = MaterialTheme.typography.bodyMedium,
                        color = androidx.compose.material3.MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }
            // heightIn sets only a lower bound, so the dismiss button is at least Dimens.targetMin
            // tall and can still grow.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) {
                Text(stringResource(R.string.dismiss))
            }
        }
    }
}

/**
 * Claim failure banner (distinct from the [GuardBanner]). Same surface
 * treatment, plain string message.
 */
@Composable
fun ClaimErrorBanner(
    message: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Uses the same surface treatment as GuardBanner, but the message is shown as given with no
    // blank fallback. An empty message leaves only the dismiss button visible.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        shape = androidx.compose.material3.MaterialTheme.shapes.medium,
        color = androidx.compose.material3.MaterialTheme.colorScheme.errorContainer,
    ) {
        Row(
            modifier = Modifier.padding(Dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight sits on the Text itself, so a long message wraps within the leftover
            // width instead of pushing the dismiss button out of the row.
            Text(
                text = message,
                style = MaterialTheme.typography.titleSmall,
                color = androidx.compose.material3.MaterialTheme.colorScheme.onErrorContainer,
                modifier = Modifier.weight(1f),
            )
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) {
                Text(stringResource(R.string.dismiss))
            }
        }
    }
}

/**
 * Stranded-claim recovery banner.
 *
 * Shows the stuck order number with a hint and two actions: resume the
 * claim on that order ([onResume]) or release it ([onRelease]).
 * Structurally identical to the guard/claim-error banners above
 * (full-width [androidx.compose.material3.MaterialTheme.colorScheme.errorContainer] [Surface],
 * [Dimens.spaceMd] padding, [Dimens.targetMain] touch targets).
 */
@Composable
fun StrandedClaimBanner(
    orderId: Int,
    releasing: Boolean,
    onResume: () -> Unit,
    onRelease: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        shape = androidx.compose.material3.MaterialTheme.shapes.medium,
        color = androidx.compose.material3.MaterialTheme.colorScheme.errorContainer,
    ) {
        // The title, the hint and the action row are stacked with spaceXs between each.
        Column(
            modifier = Modifier.padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // orderId is passed as the format argument of stranded_claim_title, so the title reads
            // the stuck order's number.
            Text(
                text = stringResource(R.string.stranded_claim_title, orderId),
                style = MaterialTheme.typography.titleSmall,
                color = androidx.compose.material3.MaterialTheme.colorScheme.onErrorContainer,
            )
            Text(
                text = stringResource(R.string.stranded_claim_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = androidx.compose.material3.MaterialTheme.colorScheme.onErrorContainer,
            )
            // Two equal-width actions; `releasing` disables both so neither
            // can be fired twice while a release is in flight.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                // Weight 1f on both buttons splits the row width evenly. The height is fixed at
                // targetMain rather than given as a minimum, so maxLines = 1 keeps each label to
                // one line within that height.
                Button(
                    onClick = onResume,
                    enabled = !releasing,
                    modifier = Modifier.weight(1f).height(Dimens.targetMain),
                    shape = androidx.compose.material3.MaterialTheme.shapes.medium,
                ) {
                    Text(
                        text = stringResource(R.string.stranded_claim_resume),
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                    )
                }
                // This button also receives !releasing, so while the spinner shows, the button is
                // already disabled.
                OutlinedButton(
                    onClick = onRelease,
                    enabled = !releasing,
                    modifier = Modifier.weight(1f).height(Dimens.targetMain),
                    shape = androidx.compose.material3.MaterialTheme.shapes.medium,
                ) {
                    // The in-flight spinner takes the label's place in the
                    // button content slot.
                    if (releasing) {
                        // The spinner's size and stroke come from PrimitiveTokens, not Dimens, so
                        // it fits inside the fixed targetMain button height.
                        CircularProgressIndicator(
                            modifier = Modifier.size(PrimitiveTokens.spacing6),
                            strokeWidth = PrimitiveTokens.spacing05,
                        )
                    } else {
                        // The release label returns as soon as releasing is false again, in the
                        // same composition that re-enables both buttons.
                        Text(
                            text = stringResource(R.string.stranded_claim_release),
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
