/*
 * Draws a full-screen print failure for a given LabelVerdict, with a centred icon, a title, a
 * body, an optional extra message and one full-width action button. The verdict is first turned
 * into an ErrorSpec, which supplies the icon, the three string resources and the retry flag. The
 * Column below then reads only that spec. The retry flag decides which of the two callbacks the
 * button invokes.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.PrintDisabled
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import store.denco.assembler.R
import store.denco.assembler.data.print.LabelVerdict
import store.denco.assembler.ui.theme.Dimens

/**
 * Полноэкранная ошибка печати. Иконка, текст и CTA зависят от [verdict]:
 *  - `СкладНеНазначен` → CTA открывает оператора (retry=false).
 *  - `НеГотов`, `ОшибкаСервера` и прочие вердикты → CTA «Повторить» (retry=true).
 */
@Composable
fun PrintErrorScreen(
    verdict: LabelVerdict,
    onRetry: () -> Unit,
    onOpenOperator: () -> Unit,
    modifier: Modifier = Modifier,
    message: String? = null,
) {
    // The spec is rebuilt from the verdict on every recomposition, so a new verdict swaps the
    // icon, the texts and the action together. For example, НеГотов gives the Schedule icon and
    // the retry label, and a click calls onRetry.
    val spec = when (verdict) {
        LabelVerdict.СкладНеНазначен -> ErrorSpec(
            icon = Icons.Outlined.Warehouse,
            title = R.string.print_error_sc_title,
            body = R.string.print_error_sc_body,
            cta = R.string.print_error_open_operator,
            retry = false,
        )
        LabelVerdict.НеГотов -> ErrorSpec(
            icon = Icons.Outlined.Schedule,
            title = R.string.print_error_not_ready_title,
            body = R.string.print_error_not_ready_body,
            cta = R.string.print_error_retry,
            retry = true,
        )
        LabelVerdict.ОшибкаСервера -> ErrorSpec(
            icon = Icons.Outlined.CloudOff,
            title = R.string.print_error_server_title,
            body = R.string.print_error_server_body,
            cta = R.string.print_error_retry,
            retry = true,
        )
        else -> ErrorSpec( // прочие вердикты — ошибка принтера
            icon = Icons.Outlined.PrintDisabled,
            title = R.string.print_error_printer_title,
            body = R.string.print_error_printer_body,
            cta = R.string.print_error_retry,
            retry = true,
        )
    }

    // The caller's modifier is applied first, then fillMaxSize and padding. The children are
    // centred on both axes.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(Dimens.spaceXl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has a null contentDescription, so screen readers get the meaning from the title
        // text. Its tint is always the theme error colour, whatever the verdict.
        Icon(
            imageVector = spec.icon,
            contentDescription = null,
            modifier = Modifier.size(Dimens.glyphHero),
            tint = MaterialTheme.colorScheme.error,
        )
        Text(
            text = stringResource(spec.title),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = Dimens.spaceMd),
        )
        Text(
            text = stringResource(spec.body),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = Dimens.spaceSm),
        )
        // Дополнительное пояснение под основным body, мельче.
        if (!message.isNullOrBlank()) {
            // This line is reached only when message holds a non-whitespace character. A null or "
            // " value adds nothing and leaves no extra gap. The isNullOrBlank check lets message
            // be used here as a non-null String.
            Text(
                text = message,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = Dimens.spaceSm),
            )
        }

        // Only a spec with retry=false, which here means СкладНеНазначен, sends the click to
        // onOpenOperator. Every other verdict calls onRetry. Each click calls exactly one
        // callback.
        Button(
            onClick = if (spec.retry) onRetry else onOpenOperator,
            shape = MaterialTheme.shapes.medium,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.spaceLg)
                .height(Dimens.targetPrimary),
        ) {
            // The label comes from spec.cta, so when adding a branch keep cta consistent with
            // retry, or the text will not match the callback.
            Text(text = stringResource(spec.cta), style = MaterialTheme.typography.titleMedium)
        }
    }
}
