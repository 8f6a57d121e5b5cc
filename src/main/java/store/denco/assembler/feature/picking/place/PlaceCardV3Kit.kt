/*
 * Shared building blocks for picking place cards: a size pill, a framed photo with an optional
 * scan marker, modifiers for grouped and standalone cards, a press-to-shrink click, and an edge
 * flash overlay. Sizes come from PlaceV3 tokens and change when cardDense() reports a dense card.
 * groupShape and groupItem work together so that consecutive items read as one rounded block: the
 * first item gets the top corners, the last gets the bottom corners and the bottom gap, and every
 * other item gets a divider. EdgeWash keeps its own animated alpha and emits nothing while that
 * alpha is zero.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.component.DencoAsyncImage
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.cardTnum
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Font sizes in sp for the size badge; SizeBadge and badgeSp pick one of these. CLOSED_ALPHA dims
 * the whole pill when it is closed.
 */
private const val BADGE_BOX_SP = 19f
private const val BADGE_DENSE_SP = 22f
private const val BADGE_SMALL_SP = 16f
private const val BADGE_SP = 20f
private const val CLOSED_ALPHA = 0.55f

/** testTag бэйджа размера. */
internal const val PLACE_SIZE_BADGE_TAG = "SizeBadge"

/** Неразрывный пробел между числом и единицей (шт, л, кг, товар…). */
private val GLUE = Regex("(\\d) (шт|л|кг|товар\\S*)")
internal fun String.glued(): String = GLUE.replace(this, "$1\u00A0$2")

/** Пилюля размера: кегль 16 (small) / 22 (плотный) / 19 (boxRow) / 20. */
@Composable
internal fun SizeBadge(
    size: String,
    modifier: Modifier = Modifier,
    boxRow: Boolean = false,
    small: Boolean = false,
    closed: Boolean = false,
) {
    val dense = cardDense()
    // Height and font size are chosen as a pair in priority order small, dense, boxRow. For
    // example, small=true on a dense card still gives sizeBadgeSmallH with 16sp.
    val (h, sp) = when {
        small -> PlaceV3.sizeBadgeSmallH to BADGE_SMALL_SP
        dense -> PlaceV3.sizeBadgeHDense to BADGE_DENSE_SP
        boxRow -> PlaceV3.sizeBadgeBoxH to BADGE_BOX_SP
        else -> PlaceV3.sizeBadgeH to BADGE_SP
    }
    // Alpha comes before background, so the fill and the text dim together. Padding comes after
    // background, so the horizontal padding sits inside the coloured pill.
    Box(
        modifier
            .testTag(PLACE_SIZE_BADGE_TAG)
            .height(h)
            .alpha(if (closed) CLOSED_ALPHA else 1f)
            .background(WarehouseTokens.stockInk, RoundedCornerShape(PlaceV3.radiusTag))
            .padding(horizontal = if (small) PlaceV3.sizeBadgeSmallPadH else PlaceV3.sizeBadgePadH),
        contentAlignment = Alignment.Center,
    ) {
        // softWrap=false and maxLines=1 keep the size label on one line inside the fixed-height
        // pill.
        Text(size, color = PlaceV3.surface, fontSize = fixedSp(sp), fontWeight = FontWeight.Bold, letterSpacing = (-0.2).sp,
            softWrap = false, maxLines = 1, style = cardTnum)
    }
}

/** Фото в рамке; при scan — скан-бадж в правом нижнем углу. */
@Composable
internal fun PhotoFrame(
    url: String?,
    modifier: Modifier = Modifier,
    scan: Boolean = false,
    side: Dp = if (cardDense()) PlaceV3.photoDense else PlaceV3.photo,
) {
    // The outer box is sized by photoFrame(side). The inner box clips, borders and pads the image.
    // The image requests side minus twice photoPad, so a 64.dp side with a 4.dp pad asks for
    // 56.dp.
    Box(modifier.photoFrame(side), contentAlignment = Alignment.TopStart) {
        Box(
            Modifier.matchParentSize()
                .clip(RoundedCornerShape(PlaceV3.radiusPhoto))
                .background(PlaceV3.surface)
                .border(PlaceCardHairline, PlaceV3.hair, RoundedCornerShape(PlaceV3.radiusPhoto))
                .padding(PlaceV3.photoPad),
            contentAlignment = Alignment.TopStart,
        ) {
            DencoAsyncImage(
                url = url, modifier = Modifier.fillMaxSize(),
                shape = PlaceV3.radiusPhotoInner,
                sizeOverride = side - PlaceV3.photoPad * 2,
            )
        }
        // The scan badge is a sibling of the clipped inner box, not a child. It is therefore not
        // cut by the rounded clip and can overlap the border at the bottom-end corner.
        if (scan) {
            // A ring of width gap4/2 in the surface colour separates the accent circle from the
            // photo beneath it.
            Box(
                Modifier.align(Alignment.BottomEnd).size(PlaceV3.scanBadge)
                    .background(WarehouseTokens.stockAccent, CircleShape)
                    .border(PlaceV3.gap4 / 2, PlaceV3.surface, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.QrCodeScanner, contentDescription = null, modifier = Modifier.size(PlaceV3.scanBadgeIcon), tint = PlaceV3.surface)
            }
        }
    }
}

/**
 * Width of the photo border, taken from the PlaceCard theme.
 */
private val PlaceCardHairline: Dp
    get() = PlaceCard.hairline

/** Скругление углов элемента группы: верх у первого, низ у последнего. */
internal fun groupShape(first: Boolean, last: Boolean): Shape = RoundedCornerShape(
    topStart = if (first) PlaceV3.radiusGroup else PlaceV3.none,
    topEnd = if (first) PlaceV3.radiusGroup else PlaceV3.none,
    bottomEnd = if (last) PlaceV3.radiusGroup else PlaceV3.none,
    bottomStart = if (last) PlaceV3.radiusGroup else PlaceV3.none,
)

/** Элемент группы: боковые поля, скругление по позиции, разделитель снизу у всех, кроме последнего. */
@Composable
internal fun Modifier.groupItem(first: Boolean, last: Boolean, bg: Color = PlaceV3.surface): Modifier {
    // Padding is applied before clip and background, so the side margins stay outside the rounded
    // fill. Only the last item adds a bottom gap, so the items in between stack flush.
    return this
        .padding(start = PlaceV3.groupMargin, end = PlaceV3.groupMargin, bottom = if (last) PlaceV3.gap8 else PlaceV3.none)
        .clip(groupShape(first, last))
        .background(bg)
        .drawWithContent {
            drawContent()
            // Drawn after the content, so the divider sits on top of it. It is inset by padH on
            // the left and runs to the right edge. Its 1px stroke is centred 0.5px above the
            // bottom so it stays inside the clipped bounds.
            if (!last) drawLine(PlaceV3.hair2, Offset(PlaceV3.padH.toPx(), size.height - 0.5f),
                Offset(size.width, size.height - 0.5f), 1f)
        }
}

/** Отдельная карточка: боковые поля, отступ снизу, скругление radiusGroup и фон. */
@Composable
internal fun Modifier.cardItem(bg: Color = PlaceV3.surface): Modifier = this
    .padding(start = PlaceV3.groupMargin, end = PlaceV3.groupMargin, bottom = PlaceV3.gap8)
    .clip(RoundedCornerShape(PlaceV3.radiusGroup))
    .background(bg)

/** Клик без индикации с уменьшением масштаба при нажатии. */
@Composable
internal fun Modifier.pressScaled(enabled: Boolean = true, onClick: () -> Unit): Modifier {
    // Remembered so the same source feeds both clickable and collectIsPressedAsState across
    // recompositions.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Shrinks only while the item is pressed and enabled, so a disabled item stays at full scale.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed && enabled) 0.96f else 1f,
        animationSpec = PickMotion.springSnappy(),
        label = "press",
    )
    // indication=null removes the ripple, which leaves the scale change as the only press
    // feedback.
    return this.scale(pressScale).clickable(interactionSource = interaction, indication = null, enabled = enabled,
        role = Role.Button, onClick = onClick)
}

/** Вспышка цвета по краям при каждой смене ненулевого trigger, затем затухание. */
@Composable
internal fun EdgeWash(trigger: Int, color: Color, modifier: Modifier = Modifier) {
    // Starts at 0, so nothing is drawn until the first non-zero trigger.
    val alpha = remember { Animatable(0f) }
    // Keyed on trigger, so each new value restarts the effect and cancels a fade that is still
    // running.
    LaunchedEffect(trigger) {
        if (trigger == 0) return@LaunchedEffect
        // Jumps to full strength even in the middle of a fade, then springs back down to 0.
        alpha.snapTo(1f)
        alpha.animateTo(0f, PickMotion.springGentle())
    }
    // Reading alpha.value during composition recomposes this function every animation frame. At 0
    // it returns before emitting the Box.
    if (alpha.value <= 0f) return
    Box(
        modifier.fillMaxSize().drawBehind {
            val edge = PlaceV3.edgeWash.toPx()
            // The colour's own alpha is scaled by the animation: a colour at 0.4 alpha with the
            // animation at 0.5 draws at 0.2.
            val solid = color.copy(alpha = color.alpha * alpha.value)
            val clear = solid.copy(alpha = 0f)
            // Four strips, each edge px wide, fade from solid at the border to clear toward the
            // centre. At the corners two strips overlap and add up.
            drawRect(Brush.verticalGradient(listOf(solid, clear), startY = 0f, endY = edge),
                size = Size(size.width, edge))
            drawRect(Brush.verticalGradient(listOf(clear, solid), startY = size.height - edge, endY = size.height),
                topLeft = Offset(0f, size.height - edge), size = Size(size.width, edge))
            drawRect(Brush.horizontalGradient(listOf(solid, clear), startX = 0f, endX = edge),
                size = Size(edge, size.height))
            drawRect(Brush.horizontalGradient(listOf(clear, solid), startX = size.width - edge, endX = size.width),
                topLeft = Offset(size.width - edge, 0f), size = Size(edge, size.height))
        }
    )
}

/** Кегль бэйджа размера без учёта small. */
internal fun badgeSp(dense: Boolean, boxRow: Boolean): Float = when {
    // Uses the same order as SizeBadge minus the small case, so callers get the font size a
    // non-small badge would use.
    dense -> BADGE_DENSE_SP
    boxRow -> BADGE_BOX_SP
    else -> BADGE_SP
}
