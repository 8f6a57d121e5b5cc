/*
 * Draws one order position as a card that can be tapped to mark it assembled. The card shows a
 * photo, name, variant, article badges, barcode and required quantity, and can add a per-unit
 * verify row, a mark gate and a problem action. The caller owns checked, qtyDone and
 * scannedMarkCount and gets user actions back through onToggle, onQtyChange and onProblem. The
 * only local state is whether the full-screen photo dialog is open. PositionPhoto sends a zoom
 * request that PositionCard turns into that dialog, and the other private composables only draw
 * what they are passed.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material.icons.outlined.ZoomIn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.OrderProductDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.dencoWarning
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Tapping anywhere on the card calls onToggle, but the card never flips checked itself, so the
 * caller must pass the new value back in. When onProblem is null the problem row is left out
 * entirely.
 */
@Composable
fun PositionCard(
    product: OrderProductDto,
    checked: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    compact: Boolean = false,
    verifyEnabled: Boolean = false,
    scannedMarkCount: Int = 0,
    qtyDone: Int = 0,
    onQtyChange: (Int) -> Unit = {},
    onProblem: (() -> Unit)? = null,
) {
    // The remembered flag survives recomposition but is lost whenever this card leaves the
    // composition, which closes the dialog.
    var showPhoto by remember { mutableStateOf(false) }
    // Only a null imageUrlHd falls back to imageUrl; an empty HD string is used as is, and then no
    // zoom is offered.
    val photo = product.imageUrlHd ?: product.imageUrl
    val photoSizeDp = if (compact) Dimens.photoCardCompact else Dimens.photoCardTablet
    // isMarked is nullable, and null counts the same as false.
    val isMarked = product.isMarked == true
    // A missing quantity becomes 1, which also hides the verify row because that row needs qty >
    // 1; zero or negative values pass through unchanged.
    val qty = product.quantity ?: 1

    // The checked state drives both this container colour and the raised elevation below, so
    // selection is visible even without the check icon.
    val bg = when {
        checked -> MaterialTheme.colorScheme.tertiaryContainer
        else -> MaterialTheme.colorScheme.surface
    }

    // With enabled false, taps are ignored, and CheckAffordance switches its hint to the
    // needs-start text so the user sees why.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onToggle),
        shape = RoundedCornerShape(Dimens.radiusMd),
        colors = CardDefaults.cardColors(containerColor = bg),
        elevation = CardDefaults.cardElevation(defaultElevation = if (checked) Dimens.elevCardSelected else Dimens.elevCard),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.cardPositionMinHeight)
                .padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
                verticalAlignment = Alignment.Top,
            ) {
                // onZoom repeats the blank check even though PositionPhoto already disables its
                // click for a blank url.
                PositionPhoto(
                    url = photo,
                    sizeOverride = photoSizeDp,
                    onZoom = { if (!photo.isNullOrBlank()) showPhoto = true },
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                ) {
                    // A null name shows a dash, but a blank name is shown as an empty line.
                    Text(
                        text = product.productName ?: "—",
                        style = if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The variant line appears only for a non-blank value, so no empty gap is left
                    // in the column.
                    product.variant?.takeIf { it.isNotBlank() }?.let { v ->
                        Text(
                            text = v,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // FlowRow wraps the badges onto another line on narrow widths; if both
                    // articles are blank, nothing is drawn here.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                    ) {
                        // The label comes from resources and the value from the product, so each
                        // badge reads as label then article.
                        product.dencoArticle?.takeIf { it.isNotBlank() }?.let {
                            ArticleBadge(
                                stringResource(R.string.article_denco),
                                it,
                            )
                        }
                        product.supplierArticle?.takeIf { it.isNotBlank() }?.let {
                            ArticleBadge(
                                stringResource(R.string.article_supplier),
                                it,
                            )
                        }
                    }
                    // The same isMarked flag shows this badge, shows CzMarkGate below and
                    // suppresses QtyVerifyRow.
                    if (isMarked) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                        ) {
                            Surface(
                                color = MaterialTheme.colorScheme.surfaceVariant,
                                shape = RoundedCornerShape(Dimens.radiusSm),
                            ) {
                                Text(
                                    stringResource(R.string.cz_badge),
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.W700,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.padding(
                                        horizontal = Dimens.spaceXs,
                                        vertical = Dimens.spaceXxs,
                                    ),
                                )
                            }
                        }
                    }
                }
                // CheckAffordance has no click handler of its own, so taps on it reach the card's
                // onToggle.
                CheckAffordance(checked = checked, enabled = enabled)
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
                ) {
                    Text(
                        stringResource(R.string.barcode_product_label),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // ifBlank turns a blank barcode into null, so both null and blank values fall
                    // through to the placeholder string.
                    Text(
                        product.barcode?.ifBlank { null } ?: stringResource(R.string.barcode_empty),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.W600,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontFamily = FontFamily.Monospace,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                // QuantityBox receives the defaulted qty, so a null quantity is shown as 1.
                QuantityBox(qty)
            }

            // Marked positions are confirmed through the mark gate instead of per-unit verification.
            if (verifyEnabled && qty > 1 && !isMarked) {
                // For example, with verifyEnabled true, a quantity of 3 and an unmarked product,
                // the row gets qtyDone and 3. With a quantity of 1 or null there is no row even if
                // verify is on. qtyDone is passed through without clamping.
                QtyVerifyRow(qtyDone, qty, onQtyChange)
            }

            if (isMarked) {
                // The gate does not depend on verifyEnabled. For a quantity of 5 with 2 scanned
                // marks, it receives 2 and 5.
                CzMarkGate(scannedMarkCount, qty)
            }

            onProblem?.let { ProblemAffordance(onClick = it) }
        }
    }

    // Checking photo again means a blank url never opens the dialog, even if the flag were set.
    if (showPhoto && !photo.isNullOrBlank()) {
        // Both the dialog's own dismiss and a tap on the dark backdrop reset the same flag, so
        // either closes the viewer.
        Dialog(onDismissRequest = { showPhoto = false }) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.85f))
                    .clickable { showPhoto = false },
                contentAlignment = Alignment.Center,
            ) {
                // ContentScale.Fit at full width keeps the whole image visible, with letterboxing
                // from the backdrop.
                AsyncImage(
                    model = photo,
                    contentDescription = product.productName,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}

/**
 * Draws the thumbnail in a fixed-size frame; it is tappable and carries a zoom badge only when a
 * non-blank url exists.
 */
@Composable
private fun PositionPhoto(
    url: String?,
    sizeOverride: Dp,
    onZoom: () -> Unit,
) {
    // clickable comes after photoFrame, so the touch area matches the framed size.
    Box(
        modifier = Modifier
            .photoFrame(sizeOverride)
            .clickable(enabled = !url.isNullOrBlank(), onClick = onZoom),
        contentAlignment = Alignment.TopStart,
    ) {
        DencoAsyncImage(
            url,
            mode = DencoImageMode.HD,
            sizeOverride = sizeOverride,
        )
        // The badge uses the same condition as the click enable, so the zoom hint never appears on
        // a photo that cannot be opened.
        if (!url.isNullOrBlank()) {
            // Declared after the image inside the Box, so it draws on top, aligned to the
            // bottom-right corner.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(Dimens.spaceXxs)
                    .size(PrimitiveTokens.spacing6)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.55f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.ZoomIn,
                    contentDescription = stringResource(R.string.cd_zoom_photo),
                    modifier = Modifier.size(PrimitiveTokens.spacing4),
                    tint = Color.White,
                )
            }
        }
    }
}

/**
 * Shows a filled circle with a check when checked, or an outlined empty circle with a hint below
 * it when not checked.
 */
@Composable
private fun CheckAffordance(
    checked: Boolean,
    enabled: Boolean = true,
) {
    // The column is wider than the circle by spaceMd, which gives the centred hint text a little
    // more room.
    Column(
        modifier = Modifier.width(Dimens.checkAffordance + Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The description is resolved here because stringResource is composable and cannot be
        // called inside the semantics lambda.
        val desc = stringResource(if (checked) R.string.cd_assembled else R.string.cd_not_assembled)
        Box(
            modifier = Modifier
                .size(Dimens.checkAffordance)
                .clip(CircleShape)
                .semantics { contentDescription = desc }
                .then(
                    if (checked) {
                        // The filled tertiary background pairs with the onTertiary icon tint
                        // below.
                        Modifier.background(MaterialTheme.colorScheme.tertiary)
                    } else {
                        // The unchecked state draws only a border, leaving the card colour visible
                        // inside.
                        Modifier.border(PrimitiveTokens.spacing05, MaterialTheme.colorScheme.outline, CircleShape)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (checked) {
                // The icon has no description of its own because the Box semantics already
                // announce the assembled state.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconNav),
                    tint = MaterialTheme.colorScheme.onTertiary,
                )
            }
        }
        // The hint shows only while unchecked; enabled chooses between the tap-to-check text and
        // the needs-start text.
        if (!checked) {
            Text(
                text = stringResource(if (enabled) R.string.position_check_hint else R.string.position_needs_start),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Draws a small rounded chip with a muted label and a monospace value.
 */
@Composable
private fun ArticleBadge(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The value is limited to one ellipsized line, so a long article cannot stretch the badge
        // row.
        Text(
            value,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.W600,
            color = MaterialTheme.colorScheme.onSurface,
            fontFamily = FontFamily.Monospace,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Draws a tappable warning row that calls onClick; the icon and text share the dencoWarning
 * colour.
 */
@Composable
private fun ProblemAffordance(onClick: () -> Unit) {
    // clip comes before clickable so the ripple stays inside the rounded shape, and heightIn keeps
    // the touch target at least targetStep tall.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .clickable(onClick = onClick)
            .heightIn(min = Dimens.targetStep)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, and the text next to it carries the meaning for accessibility.
        Icon(
            imageVector = Icons.Outlined.ReportProblem,
            contentDescription = null,
            modifier = Modifier.size(PrimitiveTokens.spacing6),
            tint = dencoWarning,
        )
        Text(
            text = stringResource(R.string.position_problem_action),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.W600,
            color = dencoWarning,
        )
    }
}
