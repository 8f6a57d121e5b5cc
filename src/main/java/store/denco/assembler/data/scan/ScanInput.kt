package store.denco.assembler.data.scan

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * Приём сканов: подписка на [ScanBus] и, если [fieldVisible], поле ручного
 * ввода. Ручной ввод уходит в [onManual], если он задан, иначе — в [onScan]
 * с фидбэком.
 */
@Composable
fun rememberScanInput(
    label: String,
    enabled: Boolean,
    onScan: (String) -> Unit,
    subscribeToBus: Boolean = true,
    onManual: ((String) -> Unit)? = null,
    submitLabel: String =
        stringResource(id = R.string.pick_search_in_list),
    fieldVisible: Boolean = true,
    submitInline: Boolean = false,
) {
    // Both callbacks go through updated state so the long-running collector below always calls the
    // latest lambdas without restarting when a caller passes new ones.
    val currentOnScan by rememberUpdatedState(newValue = onScan)
    val currentOnManual by rememberUpdatedState(newValue = onManual)
    val onScanFeedback =
        rememberScanFeedback()
    // Код последнего скана, отброшенного при выключенном входе;
    // показывается под полем.
    var rejected by remember { mutableStateOf<String?>(value = null) }
    // При смене ключей или уходе с экрана сбрасываем сканы, накопленные в
    // брони ScanBus, пока вход был выключен; последний помечаем отвергнутым.
    DisposableEffect(
        key1 = enabled,
        key2 = subscribeToBus,
    ) {
        // The lambda captures the key values the effect started with, so it drains only when
        // leaving a state that was disabled and subscribed to the bus.
        onDispose {
            val leftovers =
                discardScansWhileDisabled(
                    enabled = enabled,
                    subscribeToBus = subscribeToBus,
                )
            // However many scans were discarded, only the last code is shown and negative feedback
            // plays once.
            if (leftovers.isNotEmpty()) {
                rejected = leftovers.last().code
                onScanFeedback(false)
            }
        }
    }
    LaunchedEffect(
        key1 = enabled,
        key2 = subscribeToBus,
    ) {
        // With no collector running, scans stay in the ScanBus buffer until
        // discardScansWhileDisabled takes them on the next key change or on dispose.
        if (!enabled || !subscribeToBus) return@LaunchedEffect
        // Сначала сканы, пришедшие до подписки, затем поток шины.
        ScanBus.drainPending().forEach { event ->
            rejected = null
            // Each buffered scan gets its own positive feedback and callback, in the order
            // drainPending returns them.
            onScanFeedback(true)
            currentOnScan(event.code)
        }
        // Collection suspends until the effect is cancelled by a key change or by leaving
        // composition.
        ScanBus.flow.collect { code ->
            rejected = null
            onScanFeedback(true)
            currentOnScan(code)
        }
    }
    // Без поля остаётся только подписка на шину.
    if (!fieldVisible) return
    // The rejected code is read once here, so the field gets the value current at this
    // composition.
    val rejectedNow = rejected
    val handleScan: (String) -> Unit = { code ->
        rejected = null
        val manualSink = currentOnManual
        if (manualSink != null) {
            // Отдельный обработчик ручного ввода — без фидбэка.
            manualSink(code)
        } else {
            // Feedback plays only on this path; a manual sink gets the code with no feedback.
            onScanFeedback(true)
            currentOnScan(code)
        }
    }

    ManualScanField(
        label = label,
        enabled = enabled,
        rejected = rejectedNow,
        onScan = handleScan,
        submitLabel = submitLabel,
        submitInline = submitInline,
    )
}

/**
 * Забирает из брони [ScanBus] сканы, накопленные, пока вход был выключен.
 * Без подписки на шину бронь не трогается.
 */
public fun discardScansWhileDisabled(
    enabled: Boolean,
    subscribeToBus: Boolean,
): List<ScanEvent> =
    if (!enabled && subscribeToBus) ScanBus.drainPending() else emptyList()

@Composable
private fun ManualScanField(
    label: String,
    enabled: Boolean,
    rejected: String?,
    onScan: (String) -> Unit,
    submitLabel: String = stringResource(id = R.string.pick_search_in_list),
    submitInline: Boolean = false,
) {
    var text by remember { mutableStateOf(value = "") }
    // Отправка набранного кода с очисткой поля.
    val submit = remember(onScan) { { if (text.isNotBlank()) { onScan(text); text = "" } } }

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
        horizontalAlignment = Alignment.Start,
    ) {
        // Код отброшенного скана.
        if (rejected != null) {
            Text(
                text = stringResource(
                    id = R.string.data_scan_rejected,
                    rejected,
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
            )
        }
        // Поле и кнопка в одну строку либо друг под другом.
        if (submitInline) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CodeField(
                    code = text,
                    onCode = { text = it },
                    label = label,
                    enabled = enabled,
                    onSubmit = submit,
                    modifier = Modifier.weight(1f),
                )
                SubmitOrgan(
                    label = submitLabel,
                    enabled = enabled && text.isNotBlank(),
                    onClick = submit,
                    values = PaddingValues(
                        horizontal = Dimens.SpaceXs,
                    ),
                )
            }
        } else {
            CodeField(
                code = text,
                onCode = { text = it },
                label = label,
                enabled = enabled,
                onSubmit = submit,
                modifier = Modifier.fillMaxWidth(),
            )
            SubmitOrgan(
                label = submitLabel,
                enabled = enabled && text.isNotBlank(),
                onClick = submit,
                values = null,
            )
        }
    }
}

@Composable
private fun CodeField(
    code: String,
    onCode: (String) -> Unit,
    label: String,
    enabled: Boolean,
    onSubmit: () -> Unit,
    modifier: Modifier,
) {
    OutlinedTextField(
        value = code,
        onValueChange = onCode,
        // Enter в поле отправляет код.
        modifier = modifier
            .heightIn(min = Dimens.TargetSecondary)
            .onEnterSubmit(onSubmit = onSubmit),
        enabled = enabled,
        label = { Text(label) },
        singleLine = true,
    )
}

/**
 * Кнопка отправки. Без [values] растягивается на всю ширину и не ограничивает
 * подпись одной строкой.
 */
@Composable
private fun SubmitOrgan(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    values: PaddingValues?,
) {
    // Without custom padding the button uses Material's default content padding.
    val contentPadding = values ?: ButtonDefaults.ContentPadding
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .then(
                if (values == null) Modifier.fillMaxWidth()
                else Modifier,
            )
            .heightIn(min = Dimens.TargetSecondary),
        enabled = enabled,
        contentPadding = contentPadding,
    ) {
        Text(
            text = label,
            maxLines = if (values == null) Int.MAX_VALUE else 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Отправка по Enter: нажатие отправляет, прочие события Enter
 * проглатываются, остальные клавиши проходят дальше.
 */
fun Modifier.onEnterSubmit(onSubmit: () -> Unit): Modifier =
    onPreviewKeyEvent { event ->
        val verdict = enterSubmitVerdict(
            keyCode = event.nativeKeyEvent.keyCode,
            action = event.nativeKeyEvent.action,
        )
        when (verdict) {
            // Keys other than Enter are not consumed and go on to the text field.
            null -> false
            true -> {
                onSubmit()
                true
            }
            // Enter events other than the press are consumed, so they never reach the field or
            // later handlers.
            false -> true
        }
    }

/**
 * Решение [onEnterSubmit]: `null` — не Enter, `true` — нажатие Enter
 * (отправить), `false` — прочие действия Enter (проглотить).
 */
fun enterSubmitVerdict(
    keyCode: Int,
    action: Int,
): Boolean? {
    // Основной Enter и Enter цифрового блока.
    if (
        keyCode != KeyEvent.KEYCODE_ENTER &&
        keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
    ) {
        return null
    }
    // Any other Enter action, such as the key release, yields false. Key auto-repeat sends more
    // ACTION_DOWN events, and each one submits again.
    return action == KeyEvent.ACTION_DOWN
}
