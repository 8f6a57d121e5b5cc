/*
 * Fills the available space with a loading placeholder in one of two forms: a padded column of
 * repeated skeleton cards, or a centered progress indicator with optional title and detail text.
 * Label and detail matter only to the spinner form, and rows matters only to the skeleton form.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.ui.theme.Dimens

/**
 * Number of skeleton cards drawn when the caller passes no rows value.
 */
public const val DEFAULT_SKELETON_ROWS: Int = 3

/**
 * Both forms add fillMaxSize to the given modifier, so the loader takes all the space its parent
 * offers.
 */
@Composable
public fun DencoLoader(
    modifier: Modifier = Modifier,
    form: LoaderForm = LoaderForm.Spinner,
    rows: Int = DEFAULT_SKELETON_ROWS,
    label: String? = null,
    detail: String? = null,
) {
    when (form) {
        LoaderForm.Skeleton -> {
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(Dimens.SpaceSm),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
            ) {
                // Kotlin's repeat runs zero times for a zero or negative count, so rows of 0 or -2
                // leaves an empty padded column rather than failing.
                repeat(rows) { SkeletonCard() }
            }
        }
        LoaderForm.Spinner -> {
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                    // Only null hides the text; an empty string still adds a Text child, and with
                    // it a SpaceMd gap below the indicator.
                    if (label != null) {
                        Text(
                            text = label,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.titleLarge,
                            textAlign = TextAlign.Center,
                        )
                    }
                    // The onSurfaceVariant color and the bodyLarge style set the detail apart from
                    // the label as secondary text.
                    if (detail != null) {
                        Text(
                            text = detail,
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}
