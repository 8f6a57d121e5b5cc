/*
 * Draws a tappable chip for queued outbox work, taking its data from a composition local instead
 * of parameters. A caller provides an OutboxIndicator through LocalOutbox. The chip collects that
 * indicator's status flow, builds a visible label and a longer spoken description from string
 * resources, and passes taps to the indicator's callback.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.outbox.ageLabel
import store.denco.assembler.ui.theme.Dimens

/**
 * The chip's modifier and UI tests both use this tag, so they must share the same value.
 */
const val OUTBOX_BADGE_TAG = "outbox_badge"

/**
 * Defaults to null, so OutboxBadge draws nothing anywhere no indicator is provided; because the
 * local is static, changing the provided value recomposes everything under the provider.
 */
val LocalOutbox = staticCompositionLocalOf<OutboxIndicator?> { null }

/**
 * Outbox indicator chip. Renders nothing when no indicator is provided or the
 * queue is empty; otherwise shows the pending count with an optional age
 * suffix, and adds an attention suffix to the content description when
 * needsAttention > 0. Tapping the chip calls [OutboxIndicator.onOpen].
 */
@Composable
fun OutboxBadge() {
    val indicator = LocalOutbox.current ?: return
    // Collection pauses while the lifecycle is below STARTED; each new status recomposes the chip.
    val status by indicator.status.collectAsStateWithLifecycle()
    if (status.isEmpty) return

    val context = LocalContext.current
    // When oldestAt is null, main holds only the pending count.
    val age = status.oldestAt?.let { ageLabel(context, it) }
    val main =
        stringResource(R.string.shell_outbox_pending_count, status.pending) +
            (age?.let { stringResource(R.string.shell_outbox_age_suffix, it) } ?: "")
    // The attention text is added only to the content description, never to the visible Text; with
    // needsAttention 0 the description equals main.
    val warning =
        if (status.needsAttention > 0) {
            stringResource(R.string.shell_outbox_attention_suffix, status.needsAttention)
        } else {
            ""
        }

    // The minimum height from Dimens.targetMin keeps the chip a usable touch target even when its
    // label is short.
    Surface(
        onClick = indicator.onOpen,
        modifier =
            Modifier
                .heightIn(min = Dimens.targetMin)
                .testTag(OUTBOX_BADGE_TAG)
                .semantics { contentDescription = "$main$warning" },
        shape = RoundedCornerShape(Dimens.radiusSm),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = main, style = MaterialTheme.typography.labelLarge)
        }
    }
}
