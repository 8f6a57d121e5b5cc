package store.denco.assembler.feature.picking

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * The pick-screen CARRY commit button.
 *
 *  - [units] > 0: filled button with the carry label; tapping calls [onCarry].
 *  - [units] == 0 with [onRefresh]: filled button with the refresh label; tapping
 *    calls [onRefresh].
 *  - [units] == 0 without [onRefresh]: outlined, muted button with the disabled tail;
 *    tapping does nothing.
 */
@Composable
internal fun PickCarryButton(
  units: Int,
  onCarry: () -> Unit,
  modifier: Modifier = Modifier,
  onRefresh: (() -> Unit)? = null,
) {
  val colors = MaterialTheme.colorScheme

  // Negative counts fall here too and are treated like zero.
  val enabled = units > 0
  // The same tag is applied in every state, so tests find the button whether it is outlined or
  // filled.
  val mod = modifier
    .height(Dimens.targetPrimary)
    .testTag(THUMB_CARRY_TAG)

  // Both button styles share this body. The weight with fill = false caps the column at the row's
  // remaining width without stretching it.
  val body: @Composable (RowScope.() -> Unit) = {
    Column(
      modifier = Modifier.weight(1f, fill = false),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Refresh replaces the carry label when nothing can be carried.
      val title = if (onRefresh != null && !enabled) {
        stringResource(R.string.action_refresh)
      } else {
        stringResource(R.string.pick_carry_action)
      }
      // Fixed labels, auto-shrunk as a safety net.
      BasicText(
        text = title,
        style = MaterialTheme.typography.labelLarge
          .copy(color = LocalContentColor.current, textAlign = TextAlign.Center),
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(
          minFontSize = SLOT_MIN_SP.sp,
          maxFontSize = SLOT_MAX_SP.sp,
          stepSize = SLOT_STEP_SP.sp,
        ),
      )
      // No hint line when refresh is offered instead of carry.
      val hint = when {
        // The unit count goes into the quantity string, e.g. units = 3 passes 3.
        enabled -> stringResource(R.string.remove_skip_qty, units)
        onRefresh != null -> null
        else -> stringResource(R.string.pick_carry_disabled_tail)
      }
      if (hint != null) {
        Text(
          text = hint,
          style = MaterialTheme.typography.bodySmall.tnum(),
          textAlign = TextAlign.Center,
          maxLines = 1,
          overflow = TextOverflow.Clip,
        )
      }
    }
  }

  val shape = RoundedCornerShape(Dimens.radiusMd)
  val padding = PaddingValues(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs)
  // Keyed on all three inputs so that a tap always reaches the current callbacks. Dropping a key
  // would leave an older lambda in place after that input changes.
  val onClick: () -> Unit = remember(onCarry, enabled, onRefresh) {
    {
      if (enabled) {
        onCarry()
      } else {
        // With no refresh callback this tap does nothing. Neither button is given an enabled flag,
        // so the button still takes clicks in that state.
        onRefresh?.invoke()
      }
    }
  }
  // Nothing to carry and nothing to refresh: outlined look. Otherwise a filled button.
  val outlined = !enabled && onRefresh == null
  if (outlined) {
    OutlinedButton(
      onClick = onClick, modifier = mod, shape = shape,
      colors = ButtonDefaults.outlinedButtonColors(
        contentColor = colors.onSurfaceVariant,
      ),
      border = BorderStroke(CARRY_OUTLINE, SolidColor(colors.outline)),
      contentPadding = padding,
      content = { body() },
    )
  } else {
    Button(
      onClick = onClick, modifier = mod, shape = shape,
      colors = ButtonDefaults.buttonColors(
        containerColor = colors.primary,
        contentColor = colors.onPrimary,
      ),
      contentPadding = padding,
      content = { body() },
    )
  }
}

// Test tag for the carry button.
const val THUMB_CARRY_TAG = "pick_carry"

// Auto-size bounds for the button label.
private const val SLOT_MAX_SP = 16
/**
 * With max 16 and step 1, the label tries 16, 15, then 14 sp. No smaller size is tried.
 */
private const val SLOT_MIN_SP = 14
private const val SLOT_STEP_SP = 1

// Border width of the outlined button.
private val CARRY_OUTLINE = PrimitiveTokens.spacing05
