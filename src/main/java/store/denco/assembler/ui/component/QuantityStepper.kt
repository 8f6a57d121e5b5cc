/*
 * Renders a row with a minus button, the current quantity and a plus button, and reports each
 * requested new value through onChange without holding the quantity itself. The caller owns the
 * value and must pass the updated quantity back for the display to move. In editable mode the
 * centre becomes QuantityField, which keeps its own text state, strips non-digit input and
 * re-syncs whenever the incoming quantity differs from what the text parses to.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Caps typed input at five digits, so the field never parses above 99999 and toIntOrNull cannot
 * overflow Int.
 */
private const val QTY_MAX_DIGITS = 5

/**
 * Numeric quantity adjuster.
 *
 * Read-only by default (minus/plus only); [editable] true swaps the centre
 * label for a numeric field. [minQuantity] / [maxQuantity] bound the value;
 * buttons at the bounds disable.
 */
@Composable
fun QuantityStepper(
    quantity: Int,
    enabled: Boolean,
    onChange: (Int) -> Unit,
    editable: Boolean = false,
    minQuantity: Int = 1,
    maxQuantity: Int = Int.MAX_VALUE,
    onDone: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button sends quantity - 1 without clamping and relies on being disabled at
        // minQuantity to stay in range.
        OutlinedButton(
            onClick = { onChange(quantity - 1) },
            enabled = enabled && quantity > minQuantity,
            modifier = Modifier.size(Dimens.TargetSecondary),
        ) { Text(stringResource(R.string.qty_decrease)) }

        if (editable) {
            // Typed values outside minQuantity..maxQuantity are dropped here, and the field keeps
            // showing them. For example, with minQuantity 1, typing "0" leaves "0" on screen, but
            // onChange is not called.
            QuantityField(
                quantity = quantity,
                enabled = enabled,
                onChange = { if (it in minQuantity..maxQuantity) onChange(it) },
                onDone = onDone,
                modifier = Modifier.weight(1f),
            )
        } else {
            Text(
                text = quantity.toString(),
                style = tnum(MaterialTheme.typography.headlineMedium),
                modifier = Modifier.heightIn(min = Dimens.TargetSecondary),
                textAlign = TextAlign.Center,
            )
        }

        OutlinedButton(
            onClick = { onChange(quantity + 1) },
            enabled = enabled && quantity < maxQuantity,
            modifier = Modifier.size(Dimens.TargetSecondary),
        ) { Text(stringResource(R.string.qty_increase)) }
    }
}

@Composable
private fun QuantityField(
    quantity: Int,
    enabled: Boolean,
    onChange: (Int) -> Unit,
    onDone: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The text is remembered without a key, so the sync effect below is the only path by which
    // outside changes reach the field.
    var text by remember { mutableStateOf(TextFieldValue(quantity.toString())) }
    // Keep the field in sync when the quantity changes from outside.
    LaunchedEffect(quantity) {
        // Comparing the parsed value rather than the string keeps text like "007" while the
        // quantity is 7, so the field does not jump during typing. An empty field parses to null
        // and is always replaced.
        if (text.text.toIntOrNull() != quantity) {
            text = TextFieldValue(quantity.toString(), TextRange(quantity.toString().length))
        }
    }
    // Non-digits are removed and the cursor moves to the end, so "1a2-3" becomes "123". Clearing
    // the field yields null, and onChange is skipped.
    OutlinedTextField(
        value = text,
        onValueChange = { next ->
            val digits = next.text.filter { it.isDigit() }.take(QTY_MAX_DIGITS)
            text = TextFieldValue(digits, TextRange(digits.length))
            digits.toIntOrNull()?.let(onChange)
        },
        modifier = modifier
            .heightIn(min = Dimens.TargetSecondary)
            .onFocusChanged {
                // Selecting the whole value on focus lets the first keystroke replace it instead
                // of appending to it.
                if (it.isFocused) {
                    text = text.copy(selection = TextRange(0, text.text.length))
                }
            },
        textStyle = tnum(MaterialTheme.typography.headlineMedium)
            .copy(textAlign = TextAlign.Center),
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = onDone?.let { done -> { done() } }),
    )
}
