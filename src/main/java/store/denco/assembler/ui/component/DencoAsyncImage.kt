/*
 * Shows a remote product photo through Coil's SubcomposeAsyncImage inside a fixed 3:4 frame with
 * rounded corners. The frame height comes from sizeOverride or the mode, and photoFrame turns it
 * into width and height. The slot lambda then picks what to draw from the painter state: the
 * loaded image, a pulsing shimmer while loading, or a placeholder box in every other state.
 * Shimmer and placeholder fill the frame through matchParentSize, so the frame keeps its size
 * whatever state the load is in.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.ImageRequest
import store.denco.assembler.ui.theme.Dimens

/**
 * Photo aspect ratio (width = height * PHOTO_ASPECT), a 3:4 portrait frame.
 */
const val PHOTO_ASPECT = 0.75f

/**
 * Width is derived from height, so a height of 80.dp gives a frame 60.dp wide.
 */
fun Modifier.photoFrame(height: Dp): Modifier =
    size(width = height * PHOTO_ASPECT, height = height)

/**
 * Product photo in a 3:4 portrait frame with rounded corners. Loading shows
 * a shimmer filling the frame; any other non-success state shows a
 * centered icon, or [fallbackLabel] when given.
 */
@Composable
fun DencoAsyncImage(
    url: String?,
    modifier: Modifier = Modifier,
    mode: DencoImageMode = DencoImageMode.Thumb,
    shape: Dp = Dimens.radiusPhoto,
    sizeOverride: Dp? = null,
    contentScale: ContentScale = ContentScale.Fit,
    fallbackLabel: String? = null,
) {
    // A non-null sizeOverride wins over the mode, so mode is ignored whenever an override is
    // passed.
    val height = sizeOverride ?: when (mode) {
        DencoImageMode.Thumb -> Dimens.photoThumb
        DencoImageMode.HD -> Dimens.photoCard
    }
    // The caller's modifier comes first in the chain, so its modifiers sit outside the fixed frame
    // and the clip.
    SubcomposeAsyncImage(
        // Uses the singleton ImageLoader.
        model = ImageRequest.Builder(LocalContext.current)
            .data(url).crossfade(200).build(),
        contentDescription = null, // Decorative.
        modifier = modifier
            .photoFrame(height)
            .clip(RoundedCornerShape(shape)),
        contentScale = contentScale,
    ) {
        // Every state other than Success and Loading, which covers Empty and Error in Coil, falls
        // to the placeholder branch.
        when (painter.state) {
            is AsyncImagePainter.State.Success -> SubcomposeAsyncImageContent()
            is AsyncImagePainter.State.Loading ->
                ImageShimmer(Modifier.matchParentSize())
            else -> ImagePlaceholder(Modifier.matchParentSize(), fallbackLabel)
        }
    }
}

@Composable
private fun ImageShimmer(modifier: Modifier = Modifier) {
    // The returned value is applied as the layer alpha, so the whole surfaceVariant box fades
    // rather than its colour changing.
    val shimmer = shimmerAlpha(700)
    Box(
        modifier
            .graphicsLayer { alpha = shimmer }
            .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}

@Composable
private fun ImagePlaceholder(modifier: Modifier = Modifier, label: String? = null) {
    Box(
        modifier.background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // Only a null label shows the icon; an empty string still takes the Text branch and
        // renders nothing visible.
        if (label == null) {
            Icon(
                Icons.Outlined.Inventory2,
                contentDescription = null, // Decorative.
                tint = MaterialTheme.colorScheme.onSurfaceVariant
                    .copy(alpha = 0.4f),
            )
        } else {
            Text(
                text = label,
                modifier = Modifier.padding(Dimens.spaceXxs),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}
