package store.denco.assembler.feature.login

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.vector.ImageVector

import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.LoginDimens

// The badge is designed on a 72-unit grid and scaled to the canvas width.
private const val BADGE_GRID = 72f

// Scan line position used when motion is disabled.
private const val LINE_REST = 0.5f

private const val QUARTER_TURN = 90f

private const val TINT_ALPHA = 0.06f

private val ScanEase = CubicBezierEasing(0.45f, 0f, 0.55f, 1f)

/**
 * The login viewfinder: corner brackets over a faintly tinted box, with a scan
 * line and document badge when idle, a spinner while [busy], or the given [icon].
 */
@Composable
internal fun LoginViewfinder(
    busy: Boolean,
    accent: Color,
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
) {
    val motion = rememberMotionEnabled()
    val scan = rememberInfiniteTransition(label = "scan")
    // Reverse makes each 1,800 ms cycle sweep down, then back up, with no jump.
    val scanT by scan.animateFloat(
        0f,
        1f,
        infiniteRepeatable(tween(1_800, easing = ScanEase), RepeatMode.Reverse),
        "scanLine",
    )
    // With motion off the line rests at mid-travel; the transition still runs but its value is
    // ignored.
    val t = if (motion) scanT else LINE_REST

    // The scan line + decorative badge only belong to the idle look.
    val idle = !busy && icon == null

    Box(modifier.size(LoginDimens.viewfinder), contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(LoginDimens.viewfinder)) {
            val rPx = LoginDimens.vfRadius.toPx()
            val strokePx = LoginDimens.vfStroke.toPx()

            // Faint scanner tint fills the box, then the corner brackets sit on top.
            drawRoundRect(
                accent.copy(alpha = TINT_ALPHA),
                cornerRadius = CornerRadius(rPx),
            )

            // One corner bracket with a rounded top-left arc, rotated into all four corners.
            val len = LoginDimens.vfCorner.toPx()
            // Strokes are centred on the path, so inset by half the stroke width to keep the
            // bracket's outer edge inside the canvas instead of clipped.
            val o = strokePx / 2f
            val path = Path().apply {
                moveTo(o, len)
                lineTo(o, rPx)
                // The arc's box is 2 × rPx across, so its curve matches the tint's corner radius;
                // it starts at 180° (left) and sweeps 90° to the top edge.
                arcTo(Rect(o, o, o + 2 * rPx, o + 2 * rPx), 180f, 90f, false)
                lineTo(len, o)
            }
            // Rotating the one top-left bracket about the centre puts a copy in each corner; this
            // only lines up because the canvas is square.
            repeat(4) { i ->
                rotate(QUARTER_TURN * i, center) {
                    drawPath(path, accent, style = Stroke(strokePx, cap = StrokeCap.Butt))
                }
            }

            // Scan line sweeps down and back; it is part of the idle look and is
            // not drawn when busy or when an icon stands in.
            if (idle) {
                val inset = LoginDimens.vfLineInset.toPx()
                // t runs 0..1, so the line's top moves from inset to inset + travel; t = 0.5 puts
                // it halfway.
                val top = inset + LoginDimens.vfLineTravel.toPx() * t
                // The gradient spans only the line's own width, so it fades to transparent at both
                // ends.
                val sweep = Brush.horizontalGradient(
                    listOf(Color.Transparent, accent, Color.Transparent),
                    startX = inset,
                    endX = size.width - inset,
                )
                drawRect(
                    sweep,
                    topLeft = Offset(inset, top),
                    size = Size(size.width - inset * 2, LoginDimens.vfLineHeight.toPx()),
                )
            }
        }

        if (busy) {
            CircularProgressIndicator(
                Modifier.size(LoginDimens.vfSpinner),
                accent,
                strokeWidth = LoginDimens.spinnerStroke,
            )
        } else if (icon != null) {
            // Decorative: the glyph announces nothing.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(LoginDimens.vfIcon),
                tint = accent,
            )
        } else {
            Canvas(Modifier.size(LoginDimens.vfIcon)) { drawBadge(accent) }
        }
    }
}

/** The document-with-QR glyph inside the idle viewfinder. */
private fun DrawScope.drawBadge(ink: Color) {
    // Grid units scale with the canvas: a 36 px wide canvas gives u = 0.5, so the 40 × 60 paper
    // draws at 20 × 30 px.
    val u = size.width / BADGE_GRID
    // Paper: a gradient fill with an ink outline.
    drawRoundRect(
        Brush.verticalGradient(
            listOf(LoginDimens.badgeTop, LoginDimens.badgeBottom),
            startY = 6f * u,
            endY = 66f * u,
        ),
        topLeft = Offset(16f * u, 6f * u),
        size = Size(40f * u, 60f * u),
        cornerRadius = CornerRadius(8f * u),
    )
    // Drawn after the fill, so the outline sits on top of the gradient.
    drawRoundRect(
        ink,
        topLeft = Offset(16f * u, 6f * u),
        size = Size(40f * u, 60f * u),
        cornerRadius = CornerRadius(8f * u),
        style = Stroke(3f * u),
    )
    fun box(x: Float, y: Float, w: Float, h: Float, r: Float, c: Color) = drawRoundRect(
        c,
        topLeft = Offset(x * u, y * u),
        size = Size(w * u, h * u),
        cornerRadius = CornerRadius(r * u),
    )
    box(28f, 11f, 16f, 5f, 2.5f, ink.copy(alpha = 0.9f)) // paper punch-hole
    for ((x, y) in listOf(22f to 24f, 38f to 24f, 22f to 40f)) { // three QR finders
        box(x, y, 12f, 12f, 2.5f, ink)
        // (12 − 5) / 2 = 3.5 centres the white eye inside each finder.
        box(x + 3.5f, y + 3.5f, 5f, 5f, 1f, Color.White)
    }
    box(38f, 40f, 5f, 5f, 1f, ink) // QR modules
    box(45f, 47f, 5f, 5f, 1f, ink)
    box(38f, 47f, 5f, 5f, 1f, ink.copy(alpha = 0.5f))
    box(22f, 57f, 28f, 3f, 1.5f, ink.copy(alpha = 0.35f)) // caption line
}
