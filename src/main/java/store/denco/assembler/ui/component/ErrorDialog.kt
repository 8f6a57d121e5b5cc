/*
 * Shows an OperatorError in a Material 3 alert dialog, with a warning icon, the error's what as
 * the title and its next as the body. The two button slots are filled from one shared condition.
 * When both the action text and the callback exist, the confirm slot runs onAction and the dismiss
 * slot closes the dialog. Otherwise the confirm slot alone carries dismissLabel.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.ui.theme.Dimens

/**
 * エラー表示ダイアログ。
 *
 * レイアウト順: [what（見出し）] → [next] → [action ボタン]
 *
 * アクションボタンは [OperatorError.action] と [onAction] が両方 null でないときに表示され、
 * [OperatorError.action] 文字列がそのラベルになる。[onAction] の具体的な処理は各画面が注入する。
 */
@Composable
fun ErrorDialog(
    error: OperatorError,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    dismissLabel: String = stringResource(R.string.wms_stock_action_ok),
    onAction: (() -> Unit)? = null,
) {
    // The dialog keeps no visibility state of its own, so the back key, an outside tap and the
    // dismiss button all reach the caller through onDismiss, and the caller must stop composing
    // the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val action = error.action
            if (action != null && onAction != null) {
                // The action text is copied into a local so that it can be smart-cast to a
                // non-null String for Text.
                TextButton(
                    onClick = onAction,
                    modifier = Modifier.heightIn(min = Dimens.TargetMain),
                ) { Text(text = action) }
            } else {
                // With no action, this confirm-slot button is the only way to close the dialog,
                // and the dismiss slot stays empty.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.heightIn(min = Dimens.TargetMain),
                ) { Text(text = dismissLabel) }
            }
        },
        modifier = modifier,
        dismissButton = {
            if (error.action != null && onAction != null) {
                // This repeats the confirm slot's condition so the dismiss label shows once. For
                // example, an action of "Retry" with a callback gives Retry plus OK, while the
                // same action with a null onAction gives only OK.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.heightIn(min = Dimens.TargetMain),
                ) { Text(text = dismissLabel) }
            }
        },
        icon = {
            Icon(imageVector = Icons.Default.Warning, contentDescription = null)
        },
        title = {
            Text(
                text = error.what,
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs)) {
                Text(
                    text = error.next,
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                )
            }
        },
    )
}
