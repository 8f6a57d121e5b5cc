/*
 * Renders a stateless tertiary-tinted card that confirms a print job produced labels, lists one
 * row per produced artifact and offers confirm and reprint actions. The caller owns the artifacts
 * and the confirmed flag and receives the two button clicks, so nothing here changes state by
 * itself. After onConfirm the caller is expected to pass confirmed = true, which disables the
 * confirm button and swaps its label. The private ArtifactChip draws each artifact row, sharing
 * one icon-plus-text layout and the card's container colours.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.print.LabelArtifacts
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

// Картка підтвердження друку: показує отримані LabelArtifacts (штрихкод товару,
// MP-етикетку, CRPT-перемаркування) та кнопки підтвердження й передруку.
@Composable
fun PrintVerdictCard(
    artifacts: LabelArtifacts,
    confirmed: Boolean,
    onConfirm: () -> Unit,
    onReprint: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The tertiaryContainer surface is paired with onTertiaryContainer on every text and chip
    // below, so changing one colour role means changing the other to keep contrast.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.tertiaryContainer,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The icon is decorative (null contentDescription) because the title text next to
                // it already states the result for accessibility services.
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(PrimitiveTokens.spacing7),
                    tint = MaterialTheme.colorScheme.tertiary,
                )
                Text(
                    text = stringResource(R.string.print_verdict_received_title),
                    modifier = Modifier.padding(start = Dimens.spaceSm),
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Text(
                text = stringResource(R.string.print_verdict_received_hint),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                style = MaterialTheme.typography.bodySmall,
            )
            // Each artifact row appears only when its flag is set, so with all three flags false
            // the card shows just the title, the hint and the buttons.
            if (artifacts.productBarcode) {
                // Only a count above one uses the formatted string, for example a count of 3 gives
                // the multi text filled with 3. A count of 1, or 0 while the flag is true, falls
                // back to the plain singular text.
                val barcodeLabel = if (artifacts.productBarcodeCount > 1) {
                    stringResource(
                        R.string.print_artifact_product_barcode_multi,
                        artifacts.productBarcodeCount,
                    )
                } else {
                    stringResource(R.string.print_artifact_product_barcode)
                }
                ArtifactChip(Icons.Outlined.QrCode2, barcodeLabel)
            }
            if (artifacts.mpLabel) {
                ArtifactChip(
                    Icons.Outlined.Storefront,
                    stringResource(R.string.print_artifact_mp_label),
                )
            }
            if (artifacts.crptRelabel) {
                ArtifactChip(
                    Icons.Outlined.Verified,
                    stringResource(R.string.print_artifact_crpt_relabel),
                )
            }
            // The buttons get their own column with the smaller spaceXs gap, so they sit closer to
            // each other than the artifact rows sit to one another.
            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                horizontalAlignment = Alignment.Start,
            ) {
                // Disabling on confirmed blocks repeated onConfirm calls while the caller still
                // shows the card. The text inside switches to the confirmed wording, so the
                // disabled state also serves as the confirmation message.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.targetSecondary),
                    enabled = !confirmed,
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.tertiary,
                        contentColor = MaterialTheme.colorScheme.onTertiary,
                    ),
                ) {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(PrimitiveTokens.spacing5),
                    )
                    // The resource id is chosen before lookup, so recomposing with a new confirmed
                    // value swaps the label without any local state.
                    Text(
                        text = stringResource(
                            if (confirmed) R.string.print_verdict_confirmed
                            else R.string.print_verdict_confirm,
                        ),
                        modifier = Modifier.padding(start = Dimens.spaceXs),
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                // Reprint has no enabled condition, so it stays clickable before and after
                // confirmation and the caller decides what a reprint after confirming means.
                OutlinedButton(
                    onClick = onReprint,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.targetSecondary),
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Text(
                        text = stringResource(R.string.print_artifact_reprint),
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
            }
        }
    }
}

/**
 * Draws one artifact line as a small icon followed by its label. The icon carries no
 * contentDescription, so the label string is the only accessible text for the row.
 */
@Composable
private fun ArtifactChip(icon: ImageVector, label: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(PrimitiveTokens.spacing4),
            tint = MaterialTheme.colorScheme.onTertiaryContainer,
        )
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
