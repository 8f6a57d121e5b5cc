/*
 * Draws a horizontal progress bar for four fixed steps, with the position given entirely by the
 * caller's currentStep and no state held here. AssemblyStepper compares each step index with
 * currentStep to pick a StepState, then lays out a StepNode for each step with a thin connector
 * bar between neighbours. StepNode turns that state into three theme colours and draws a circle
 * with either a check mark or the step number, with the label under it.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Стадия прогресс-бара раздела сборки.
 */
@Composable
fun AssemblyStepper(
    currentStep: Int,
    modifier: Modifier = Modifier,
) {
    // The order of this list is the step order: a label's position is the index compared with
    // currentStep, so changing the order changes which steps count as done.
    val labels = listOf(
        stringResource(R.string.step_assembly),
        stringResource(R.string.step_print),
        stringResource(R.string.step_assembled),
        stringResource(R.string.step_supply),
    )
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // currentStep = 2 gives Done, Done, Current, Future. A negative value marks every step
        // Future, and a value of 4 or more marks every step Done.
        labels.forEachIndexed { index, label ->
            val isDone = index < currentStep
            val isCurrent = index == currentStep
            // Done is tested first, but because the two conditions cannot both hold for one index,
            // the order changes no result.
            val state = when {
                isDone -> StepState.Done
                isCurrent -> StepState.Current
                else -> StepState.Future
            }
            // Each node has weight 1 and each connector 0.25, so the row splits into 4.75 shares:
            // a node gets about 21% of the width and a connector about 5%.
            StepNode(
                index = index,
                label = label,
                state = state,
                modifier = Modifier.weight(NODE_WEIGHT),
            )
            // Connectors go only between nodes, so four steps give three connectors.
            if (index < labels.lastIndex) {
                // Тонкая линейка коннектора. Подсвечиваем, если закрашенный нод
                // слева. В противном случае оставляем приглушённой.
                val connectorColor = if (index < currentStep) {
                    MaterialTheme.colorScheme.tertiary
                } else {
                    MaterialTheme.colorScheme.outlineVariant
                }
                // The top padding is half the circle's size, so the bar begins at the circle's
                // vertical middle instead of the top of the row.
                Box(
                    modifier = Modifier
                        .weight(CONNECTOR_WEIGHT)
                        .padding(top = Dp(Dimens.iconStatus.value / 2f))
                        .height(PrimitiveTokens.spacing05)
                        .background(connectorColor),
                )
            }
        }
    }
}

@Composable
private fun StepNode(
    index: Int,
    label: String,
    state: StepState,
    modifier: Modifier = Modifier,
) {
    // The three colours are the circle fill, the icon or number inside it, and the label text.
    // Done and Current share the label colour, while Future mutes the label as well.
    val (bgColor, contentColor, labelColor) = when (state) {
        StepState.Done -> Triple(
            MaterialTheme.colorScheme.tertiary,
            MaterialTheme.colorScheme.onTertiary,
            MaterialTheme.colorScheme.onSurface,
        )
        StepState.Current -> Triple(
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.onPrimary,
            MaterialTheme.colorScheme.onSurface,
        )
        StepState.Future -> Triple(
            MaterialTheme.colorScheme.surfaceVariant,
            MaterialTheme.colorScheme.onSurfaceVariant,
            MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(Dimens.iconStatus)
                .background(bgColor, shape = CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // A finished step shows a check mark instead of its number.
            if (state == StepState.Done) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(PrimitiveTokens.spacing5),
                    tint = contentColor,
                )
            } else {
                // Step numbers start at 1 for display, so index 0 shows "1".
                Text(
                    text = (index + 1).toString(),
                    color = contentColor,
                    fontWeight = FontWeight.W600,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // A long label wraps to at most two lines and is then cut with an ellipsis, keeping every
        // node the same height limit.
        Text(
            text = label,
            color = labelColor,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Only the ratio between CONNECTOR_WEIGHT and NODE_WEIGHT matters to Row's weight layout, since it
 * shares the width in proportion to the weights.
 */
private const val CONNECTOR_WEIGHT = 0.25f
private const val NODE_WEIGHT = 1.0f
