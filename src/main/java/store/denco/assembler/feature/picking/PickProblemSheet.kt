package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.feature.picking.component.PickSheetScaffold
import store.denco.assembler.feature.picking.component.quantityStats
import store.denco.assembler.ui.component.QuantityStepper
import store.denco.assembler.ui.theme.Dimens

/**
 * Что можно сказать про проблему. Две ступени: главный выбор (Не нашёл |
 * Нашёл часть; вторичное — отложить), а «Нашёл часть» раскрывает шаг «сколько нашли».
 *
 * [preScannedFound] — найденное количество, на котором сборщик остановился по штрихкоду:
 * стартовое значение этого же степпера, шаг «сколько нашли» открыт сразу. Null = обычный путь
 * «Не нашёл»/«Нашёл часть».
 *
 * [flagPlace]/[alreadyFlagged]/[onFlag] — пометка позиции в базе. Null [flagPlace] — кнопка
 * «Пометить в базе» заблокирована, пояснение даёт [flagHint].
 */
@Composable
fun PickProblemSheet(
    row: MobilePickRowDto,
    onReport: (PickProblem, Int) -> Unit,
    onDismiss: () -> Unit,
    preScannedFound: Int? = null,
    flagPlace: FlagPlace? = null,
    alreadyFlagged: Boolean = false,
    onFlag: () -> Unit = {},
) {
    val context = LocalContext.current
    val needed = row.stopOrdered()
    // Partial found must stay below the full need: needed 5 gives 1..4. The floor of 1 keeps the
    // stepper range non-empty when needed is 0 or 1.
    val maxFound = (needed - 1).coerceAtLeast(1)
    // Opens straight on the "how many found" step when a pre-scan is given. Saved across
    // recreation, so rotation keeps the current step.
    var openShortfall by rememberSaveable { mutableStateOf(preScannedFound != null) }

    // Without a pre-scan, 0 is allowed and is reported as NotFound. After a pre-scan, at least the
    // scanned unit was found.
    val minFound = if (preScannedFound != null) 1 else 0
    val headline = if (preScannedFound != null) {
        stringResource(R.string.pick_problem_found_of_need, preScannedFound, needed)
    } else {
        stringResource(R.string.pick_ui_need_units, needed)
    }

    // Предзабор и частичный остаток — один и тот же степпер, разная подпись/минимум (при предзаборе
    // минимум 1).
    PickSheetScaffold(row = row, fact = headline, onDismiss = onDismiss) {
        // The scaffold's own confirm is disabled while this step is open, so only the button below
        // can finish it.
        if (openShortfall) {
            // These states live inside the branch, so leaving via Back discards them. Reopening
            // starts again at 0, untouched. They are also reset when preScannedFound changes.
            var found by rememberSaveable(preScannedFound) { mutableStateOf(preScannedFound ?: 0) }
            // Отдельный флаг: «Готово» доступно только после явной правки степпера (или сразу при предзаборе).
            var userTouchedFound by rememberSaveable(preScannedFound) { mutableStateOf(preScannedFound != null) }
            // Stats show the starting value (pre-scan or 0), not the live stepper value.
            Text(
                text = quantityStats(context, needed, preScannedFound ?: 0),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            QuantityStepper(
                found,
                true,
                { found = it; userTouchedFound = true },
                minQuantity = minFound,
                maxQuantity = maxFound,
            )
            // Завершение доступно, когда значение тронуто и не меньше minFound;
            // found == 0 — тоже допустимый исход.
            val confirmAllowed = userTouchedFound && found >= minFound
            // found == 0 is sent as NotFound with 0, never as Partial(0).
            Button(
                onClick = {
                    // found == 0 отправляется как NotFound, а не Partial(0).
                    if (found == 0) onReport(PickProblem.NotFound, 0)
                    else onReport(PickProblem.Partial, found)
                },
                enabled = confirmAllowed,
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetOrgan).testTag(SHORTFALL_DONE_TAG),
            ) {
                // The label follows the same split: zero gets its own text.
                Text(
                    if (found == 0) stringResource(R.string.pick_ui_pad_zero)
                    else shortfallDoneLabel(context),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // При предзаборе возврат к главному выбору не показываем.
            if (preScannedFound == null) {
                // Shown only without a pre-scan; returns to the main choice without reporting.
                TextButton(
                    onClick = { openShortfall = false },
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMin),
                ) { Text(stringResource(R.string.common_back)) }
            }
        } else {
            Button(
                onClick = { onReport(PickProblem.NotFound, 0) },
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain),
            ) { Text(stringResource(R.string.pick_problem_not_found), style = MaterialTheme.typography.titleMedium) }
            OutlinedButton(
                onClick = { openShortfall = true },
                enabled = row.canReportPartial(),
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain),
            ) { Text(stringResource(R.string.pick_problem_partial), style = MaterialTheme.typography.titleMedium) }
            // Explains why "found part" is disabled. Uses the same check as its enabled flag.
            if (!row.canReportPartial()) {
                Text(
                    stringResource(R.string.pick_problem_no_split),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            OutlinedButton(
                onClick = { onReport(PickProblem.Deferred, 0) },
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain),
            ) { Text(stringResource(R.string.pick_problem_deferred), style = MaterialTheme.typography.titleMedium) }

            // Пометка позиции в базе доступна и здесь.
            HorizontalDivider(modifier = Modifier.padding(vertical = Dimens.spaceSm))
            // The hint covers both the blocked case (null flagPlace) and the already-flagged
            // state.
            Text(
                text = flagHint(context, flagPlace, alreadyFlagged),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Enabled whenever flagPlace is set, even if alreadyFlagged. The disabled text uses
            // the hint's colour.
            OutlinedButton(
                onClick = onFlag,
                enabled = flagPlace != null,
                colors = ButtonDefaults.outlinedButtonColors(
                    disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain),
            ) { Text(flagLabel(context), style = MaterialTheme.typography.titleMedium) }
        }
    }
}

/** testTag кнопки подтверждения ступени «нашёл часть». */
const val SHORTFALL_DONE_TAG = "pick_shortfall_done"
