/*
 * Renders the end-of-container action block and a confirmation dialog for the consume action.
 * ContainerEndActions reads the view model's UiState: canHandle gates the whole block, loading
 * drives one enabled flag shared by every control, and positions with canClose decide whether
 * consume appears. The block only reports taps through onKeep, onShelf and onConsume.
 * ConsumeConfirmDialog takes its own onConfirm and onDismiss, and nothing here opens it after
 * onConsume.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.theme.Dimens

/**
 * Блок действий над тарой.
 *
 * При [canHandle]=false composable возвращает рано, не вставляя layout-узлов.
 * Consume показывается только когда в таре нет позиций и её можно закрыть.
 * Действия блокируются в loading.
 */
@Composable
fun ColumnScope.ContainerEndActions(
    state: WmsContainerContentViewModel.UiState,
    widthClass: WidthClass,
    onKeep: () -> Unit,
    onShelf: () -> Unit,
    onConsume: () -> Unit,
) {
    if (!state.canHandle) return

    // One flag feeds keep, shelf and consume, so all three disable together. With loading=true the
    // buttons stay on screen but cannot be tapped.
    val enabled = !state.loading
    // Expanded width puts keep and shelf side by side with a spaceXs gap. Any other width class
    // stacks them in two full-width rows, keep above shelf, and that order matches the expanded
    // row.
    if (widthClass == WidthClass.Expanded) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            SecondaryAction(
                stringResource(R.string.wms_container_end_keep),
                onKeep,
                enabled,
            )
            PrimaryAction(
                stringResource(R.string.wms_container_end_shelf),
                onShelf,
                enabled,
                true,
            )
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            SecondaryAction(
                stringResource(R.string.wms_container_end_keep),
                onKeep,
                enabled,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            PrimaryAction(
                stringResource(R.string.wms_container_end_shelf),
                onShelf,
                enabled,
                true,
            )
        }
    }

    // Consume не предлагаем, пока в таре остались позиции или её нельзя закрыть.
    if (state.positions <= 0 && state.canClose) {
        // Consume sits below a divider, apart from keep and shelf. With positions=0 and
        // canClose=true it shows; with positions=2 it does not. A negative count also passes the
        // <= 0 test.
        HorizontalDivider(modifier = Modifier.fillMaxWidth())
        // Error content color marks consume as destructive. The minimum height of targetEdge keeps
        // its touch target at least that tall.
        TextButton(
            onClick = onConsume,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetEdge),
            enabled = enabled,
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.error,
            ),
        ) {}
    }
}

/** Диалог подтверждения Consume. */
@Composable
fun ConsumeConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A dismiss request, such as back or a tap outside, calls onDismiss just like the cancel
    // button. Only the error-colored confirm button calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onConfirm,
                modifier = Modifier.heightIn(min = Dimens.targetSecondary),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError,
                ),
            ) {}
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.heightIn(min = Dimens.targetSecondary),
            ) {}
        },
        title = {},
        text = {},
    )
}
