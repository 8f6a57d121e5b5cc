/*
 * Renders a SKU's identity (photo, variant, name, article, scanned barcode, place, quantity) in
 * one of three layouts picked by SkuIdentityDensity. SkuIdentity only dispatches; each private
 * layout arranges fields from SkuIdentityData using the shared pieces IdentityPhoto, VariantLine
 * and NameLine. Optional fields are shown only when non-null, so a layout shrinks instead of
 * showing empty lines. VariantLine keeps state per text value and switches to a smaller style
 * after a layout pass that wraps past two lines. IdentityPhoto classifies the URL before loading
 * and hands it to the image loader only when the classification is Ok.
 */
package store.denco.assembler.feature.wms.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.feature.wms.stock.SkuIdentityData
import store.denco.assembler.ui.component.BaseArticleLine
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.PickPhoto
import store.denco.assembler.ui.component.classifyPhoto
import store.denco.assembler.ui.component.reason
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

@Composable
fun SkuIdentity(
    data: SkuIdentityData,
    density: SkuIdentityDensity,
    modifier: Modifier = Modifier,
) {
    // Because Kotlin requires a when over an enum subject to be exhaustive, a new density value
    // will not compile until it gets a layout branch here.
    when (density) {
        SkuIdentityDensity.Full -> IdentityFull(data, modifier)
        SkuIdentityDensity.Row -> IdentityRow(data, modifier)
        SkuIdentityDensity.Confirm -> IdentityConfirm(data, modifier)
    }
}

@Composable
private fun IdentityFull(data: SkuIdentityData, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
            verticalAlignment = Alignment.Top,
        ) {
            // When data.twins is true, the photo uses the row photo dimension instead of the
            // thumbnail dimension.
            IdentityPhoto(
                url = data.imageUrl,
                size = if (data.twins) Dimens.photoIdentityRow else Dimens.photoThumb,
            )

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                horizontalAlignment = Alignment.Start,
            ) {
                VariantLine(
                    text = data.variant,
                    style = MaterialTheme.typography.titleLarge.tnum(),
                    stepDownStyle = MaterialTheme.typography.titleMedium.tnum(),
                )

                // The scanned barcode line appears only when a barcode is present. It is held to
                // one ellipsized line so a long code cannot push the name and article further
                // down.
                data.scannedBarcode?.let { barcode ->
                    Text(
                        text = stringResource(R.string.wms_identity_scanned_barcode, barcode),
                        style = MaterialTheme.typography.bodyMedium.tnum(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }

        // The name and article sit below the photo row at full width, not beside the photo.
        NameLine(data.name, style = MaterialTheme.typography.titleMedium)

        BaseArticleLine(data.article)
    }
}

@Composable
private fun IdentityRow(data: SkuIdentityData, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IdentityPhoto(
            url = data.imageUrl,
            size = Dimens.photoIdentityRow,
        )

        // weight(1f) gives the text column all width left after the photo, so the quantity text
        // after it stays at the right edge rather than being squeezed out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            horizontalAlignment = Alignment.Start,
        ) {
            VariantLine(
                text = data.variant,
                style = MaterialTheme.typography.titleMedium.tnum(),
                stepDownStyle = MaterialTheme.typography.bodyMedium.tnum(),
            )

            NameLine(data.name, style = MaterialTheme.typography.bodyMedium)

            data.place?.let { place ->
                Text(
                    text = place,
                    style = MaterialTheme.typography.bodyMedium.tnum(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // With a quantity of 3 this shows "×3". A null quantity omits the text and the column
        // keeps the extra width.
        data.quantity?.let { quantity ->
            Text(
                text = "×$quantity",
                style = MaterialTheme.typography.titleMedium.tnum(),
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun IdentityConfirm(data: SkuIdentityData, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The quantity comes first, formatted through the delta string resource at the
            // critical number font size. The variant beside it takes the remaining width through
            // weight(1f).
            data.quantity?.let { quantity ->
                Text(
                    text = stringResource(R.string.wms_identity_qty_delta, quantity),
                    style = MaterialTheme.typography.headlineLarge.tnum()
                        .copy(fontSize = Dimens.textCriticalNumber),
                )
            }

            VariantLine(
                text = data.variant,
                style = MaterialTheme.typography.titleLarge.tnum(),
                stepDownStyle = MaterialTheme.typography.titleMedium.tnum(),
                modifier = Modifier.weight(1f),
            )
        }

        NameLine(data.name, style = MaterialTheme.typography.titleMedium)

        data.place?.let { place ->
            Text(
                text = place,
                style = MaterialTheme.typography.bodyMedium.tnum(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
fun VariantLine(
    text: String,
    style: TextStyle,
    stepDownStyle: TextStyle,
    modifier: Modifier = Modifier,
) {
    // Switches to the smaller style once the text wraps past two lines.
    var stepDown by remember(text) { mutableStateOf(false) }

    // The first layout uses the large style. For example, a variant that needs three lines in
    // titleLarge sets stepDown, which recomposes the text in titleMedium.
    Text(
        text = text,
        modifier = modifier,
        style = if (stepDown) stepDownStyle else style,
        color = MaterialTheme.colorScheme.onSurface,
        onTextLayout = { result ->
            if (!stepDown && result.lineCount > 2) {
                // The !stepDown guard means the state is written at most once per text. Because
                // the flag is never cleared, the smaller style stays even if it also wraps.
                // remember(text) resets the flag only when the text changes.
                stepDown = true
            }
        },
    )
}

@Composable
private fun NameLine(
    text: String,
    style: TextStyle,
) {
    // There is no maxLines limit, so long names wrap in full and are never truncated.
    Text(
        text = text,
        style = style,
        color = MaterialTheme.colorScheme.onSurface,
        softWrap = true,
    )
}

@Composable
fun IdentityPhoto(
    url: String?,
    size: Dp,
) {
    // Later branches compare against PickPhoto.Ok, so this classification decides both whether any
    // URL is loaded and which fallback label is shown.
    val photoState = classifyPhoto(url)
    // When the classification is not Ok, the URL is replaced by null, so no load is attempted for
    // it.
    DencoAsyncImage(
        url = url.takeIf { photoState == PickPhoto.Ok },
        sizeOverride = size,
        contentScale = ContentScale.Fit,
        fallbackLabel = if (photoState == PickPhoto.Ok) {
            // An Ok URL gets the generic not-loaded label. Any other classification gets its own
            // reason text, resolved through the current Context.
            stringResource(R.string.pick_ui_photo_not_loaded)
        } else {
            photoState.reason(LocalContext.current)
        },
    )
}
