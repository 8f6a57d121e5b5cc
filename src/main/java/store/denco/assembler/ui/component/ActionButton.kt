/*
 * Renders one action button from an ActionSpec. The spec's kind picks the Material 3 button type,
 * and its size sets a minimum height through the minTarget extension. Its label and lines feed a
 * single label lambda. The label switches to a smaller style only when the screen is narrow and
 * the font scale is above 1.0. Every kind gets the same onClick, enabled flag and sized modifier,
 * and the three text kinds also share one padding.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Ширина экрана (`screenWidthDp`), ниже которой слот кнопки считается узким.
 */
private const val NARROW_SLOT_DP = 340

/**
 * Целевой размер касания для [ActionSpec.Size].
 */
val ActionSpec.Size.minTarget: Dp
    get() = when (this) {
        // Standard maps to Dimens.targetMin and Glove to Dimens.targetMain. The when has no else
        // branch, so a new Size value will not compile until it gets a target here.
        ActionSpec.Size.Standard -> Dimens.targetMin
        ActionSpec.Size.Glove -> Dimens.targetMain
    }

/**
 * Универсальная кнопка пульта. Вид ([ActionSpec.Kind]) и размер ([ActionSpec.Size]) выбираются
 * через [action]. Минимальная высота зависит от размера.
 *
 * Подпись переходит на более мелкий стиль, когда слот узкий (< [NARROW_SLOT_DP]) и масштаб
 * шрифта больше 1.0. Число строк подписи ограничено [ActionSpec.lines].
 */
@Composable
fun ActionButton(
    action: ActionSpec,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    // Both conditions must hold. Width 320 at font scale 1.3 switches to labelMedium, while width
    // 320 at scale 1.0 or width 360 at scale 1.3 keeps labelLarge. A width of exactly 340 is not
    // counted as narrow.
    val wrap = configuration.screenWidthDp < NARROW_SLOT_DP && LocalDensity.current.fontScale > 1f

    // One lambda is reused by the Text, Outlined and Filled kinds. Text longer than action.lines
    // lines is cut with an ellipsis.
    val label: @Composable () -> Unit = {
        val labelStyle =
            if (wrap) MaterialTheme.typography.labelMedium
            else MaterialTheme.typography.labelLarge
        Text(
            text = action.label,
            style = labelStyle,
            overflow = TextOverflow.Ellipsis,
            maxLines = action.lines,
        )
    }
    // heightIn sets only a minimum, so a multi-line label can make the button taller than the
    // touch target.
    val sized = modifier.heightIn(min = action.size.minTarget)
    val padding = PaddingValues(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs)

    when (action.kind) {
        ActionSpec.Kind.Text ->
            TextButton(
                onClick = action.onClick,
                enabled = action.enabled,
                modifier = sized,
                contentPadding = padding,
            ) { label() }
        ActionSpec.Kind.Outlined ->
            OutlinedButton(
                onClick = action.onClick,
                enabled = action.enabled,
                modifier = sized,
                contentPadding = padding,
            ) { label() }
        // When disabled, Filled buttons take WarehouseTokens colors instead of the Material
        // defaults, while the other kinds keep their default disabled look.
        ActionSpec.Kind.Filled ->
            Button(
                onClick = action.onClick,
                enabled = action.enabled,
                modifier = sized,
                colors =
                    ButtonDefaults.buttonColors(
                        disabledContainerColor = WarehouseTokens.stockSpotlight,
                        disabledContentColor = WarehouseTokens.stockIdleInk,
                    ),
                contentPadding = padding,
            ) { label() }
        // The Icon kind never calls the label lambda and gets no contentPadding, and its label
        // becomes the accessibility description.
        ActionSpec.Kind.Icon ->
            IconButton(
                onClick = action.onClick,
                enabled = action.enabled,
                modifier = sized,
            ) {
                // A null icon falls back to ReportProblem. The icon stays at Dimens.iconNav for
                // both sizes, so Glove enlarges only the touch area.
                Icon(
                    imageVector = action.icon ?: Icons.Outlined.ReportProblem,
                    contentDescription = action.label,
                    modifier = Modifier.size(Dimens.iconNav),
                )
            }
    }
}
