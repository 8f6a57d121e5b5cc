/*
 * Renders the login screen's diagnostic card as a column of small text lines. It shows a fixed
 * build label, the device and OS version, the last DataWedge provisioning outcome, up to six
 * ScanDiag scanner events, and the last crash saved by CrashLogger. Scanner lines and the outcome
 * are Compose state refreshed by a polling effect. The crash entry is read only once from the app
 * files directory, when the panel enters composition. Every line goes through DiagLine, so all
 * share one colour and text style.
 */
package store.denco.assembler.feature.login

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.core.CrashLogger
import store.denco.assembler.data.scan.DataWedgeProvisioner
import store.denco.assembler.data.scan.ScanDiag
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.LoginDimens
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

const val DIAG_HOLD_MS = 2_000L

private const val DIAG_LINES = 6
private const val CRASH_LINES = 15

/**
 * Диагностическая панель экрана входа: версия приложения, устройство, состояние DataWedge,
 * последние события сканера и последний сохранённый сбой.
 */
@Composable
fun DiagPanel(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    var lines by remember { mutableStateOf(ScanDiag.snapshot()) }
    var outcome by remember { mutableStateOf(DataWedgeProvisioner.lastOutcome) }
    // Kept by remember with no keys, so a crash logged while the panel is shown appears only after
    // the panel re-enters composition.
    val crash = remember { CrashLogger.lastEntry(context.filesDir) }
    // Состояние сканера и DataWedge опрашивается раз в 500 мс.
    LaunchedEffect(Unit) {
        // Runs until Compose cancels the effect when the panel leaves composition. Each pass
        // replaces both states, which recomposes the card.
        while (true) {
            lines = ScanDiag.snapshot()
            outcome = DataWedgeProvisioner.lastOutcome
            delay(500)
        }
    }
    Column(
        modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(LoginDimens.messageRadius))
            .padding(Dimens.spaceMd)
    ) {
        DiagLine("APK 2.1.160 (164)")
        DiagLine("${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE}")
        DiagLine("DataWedge: $outcome")
        // Only the first six snapshot entries are drawn. An empty snapshot shows a localized
        // placeholder instead.
        if (lines.isEmpty()) {
            DiagLine(stringResource(R.string.login_diag_empty))
        } else {
            lines.take(DIAG_LINES).forEach { DiagLine(it) }
        }
        crash?.let {
            // Locale.US keeps the digits of the day-first timestamp the same whatever the device
            // locale is.
            val stamp = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(Date(it.atMillis))
            DiagLine(stringResource(R.string.login_diag_crash, "$stamp ${it.tag}"))
            for (trace in it.trace.lineSequence().take(CRASH_LINES)) {
                // Shortens each frame, for example "at
                // store.denco.assembler.feature.X.run(X.kt:10)" becomes "feature.X.run(X.kt:10)".
                DiagLine(trace.trim().removePrefix("at ").replace("store.denco.assembler.", ""))
            }
        } ?: DiagLine(stringResource(R.string.login_diag_crash_none))
    }
}

@Composable
private fun DiagLine(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}
