/*
 * Supplies the pick-aside footer as lazy-list item content: small, muted text held in an object
 * property, so every caller reuses one lambda instance.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R

internal object PickAsideScreenLambdas {
    /**
     * The text is capped at three lines and clipped rather than ellipsized, and the test tag lets
     * UI tests find the footer.
     */
    val footerLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.pick_aside_footer),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 3,
            overflow = TextOverflow.Clip,
            modifier = Modifier.testTag("pick_aside_footer"),
        )
    }
}
