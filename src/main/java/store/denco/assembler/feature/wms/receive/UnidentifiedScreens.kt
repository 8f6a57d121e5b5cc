/*
 * Four step composables and a banner draw the unidentified-goods flow from UnidentifiedFlowState
 * and pass every choice out through callbacks, so none of them changes the state itself. The
 * camera step writes the captured preview bitmap to a JPEG in the app cache and hands its path to
 * onBarcode. A refused permission or a capture that can't launch goes to onCameraDenied. The
 * summary step reads frames, quantity, address and refusal from the state, and canAccept gates its
 * accept button. The keypad keeps its own saveable text until "done", and StepColumn gives every
 * step the same scrolling, padded layout.
 */
package store.denco.assembler.feature.wms.receive

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.ContextCompat
import java.io.File
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvSurface2
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/*
 * The steps of the unidentified-goods flow that [UnidentifiedFlowHost] shows: taking frames of
 * the item, the no-camera fallback, the summary before accepting, and the quantity keypad.
 */

/** Съёмка кадра неопознанного товара; снятый кадр уходит файлом в [onBarcode]. */
@Composable
fun UnidentifiedCameraScreen(
    state: UnidentifiedFlowState,
    onBarcode: (String) -> Unit,
    onCameraDenied: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context serves both the cache directory for the frame file and the camera permission
    // check.
    val context = LocalContext.current
    // TakePicturePreview returns a small Bitmap in memory, or null, rather than writing a file, so
    // the file is made here.
    val shoot = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        // A cancelled capture hands back null and leaves the step as it is.
        if (bitmap != null) {
            // The millisecond timestamp gives each capture its own file, so an extra frame or a
            // retake does not reuse an earlier frame's name.
            val file = File(context.cacheDir, "unid_${System.currentTimeMillis()}.jpg")
            // `use` closes the stream once compress returns, and also when it throws, at
            // JPEG_QUALITY 85.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            // The flow receives the path of the written file, not the bitmap.
            onBarcode(file.path)
        }
    }
    // Without a camera app to take the picture the flow goes on as with a denied camera.
    val capture = { runCatching { shoot.launch(null) }.onFailure { onCameraDenied() } }
    // Granted goes straight to capture. Any refusal, including one the system returns at once
    // without asking, routes to onCameraDenied.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) capture() else onCameraDenied()
    }
    StepColumn(modifier) {
        // The current frame number is shown against UNID_MAX_FRAMES.
        Text(
            stringResource(R.string.unid_cam_title, state.frameNo, UNID_MAX_FRAMES),
            style = MaterialTheme.typography.titleLarge,
            color = WarehouseTokens.stockInk,
        )
        Text(
            stringResource(R.string.unid_cam_hint, state.barcode),
            style = MaterialTheme.typography.bodyLarge,
            color = WarehouseTokens.stockInkSecondary,
        )
        // The refusal line appears only while the state carries one.
        state.refusal?.let { Text(it, color = WarehouseTokens.stockErrorInk) }
        // The permission is checked at tap time because it can change in system settings while the
        // screen is open. The system dialog is launched only when the permission is missing.
        Button(
            onClick = {
                val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED
                if (granted) capture() else permission.launch(Manifest.permission.CAMERA)
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
        ) { Text(stringResource(R.string.unid_cam_shoot)) }
        // Back leaves the step without capturing anything.
        OutlinedButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.action_back))
        }
    }
}

/** Камера недоступна: открыть настройки или принять без фото. */
@Composable
fun UnidentifiedNoCameraScreen(
    state: UnidentifiedFlowState,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onGoBarcode: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The no-camera step offers three exits: settings, continue without a photo, or back.
    StepColumn(modifier) {
        Text(stringResource(R.string.unid_nocam_title), style = MaterialTheme.typography.titleLarge, color = WarehouseTokens.stockInk)
        Text(stringResource(R.string.unid_nocam_body, state.barcode), color = WarehouseTokens.stockInkSecondary)
        // Opening settings is the main action, so the camera can be granted there.
        Button(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary)) {
            Text(stringResource(R.string.unid_nocam_settings))
        }
        // The no-photo choice goes to onGoBarcode. What follows is left to the host.
        OutlinedButton(onClick = onGoBarcode, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.unid_nocam_no_photo))
        }
        TextButton(onClick = onBack) { Text(stringResource(R.string.action_back)) }
    }
}

/** Сводка перед приёмкой: кадры, количество, адрес и кнопка «Принять». */
@Composable
fun UnidentifiedSummaryScreen(
    state: UnidentifiedFlowState,
    supplierName: String?,
    remainingCount: Int?,
    onBack: () -> Unit,
    onMoreFrame: () -> Unit,
    onRetake: (String) -> Unit,
    onAddQty: (Int) -> Unit,
    onOpenQtyKeypad: () -> Unit,
    onClearAddress: () -> Unit,
    onSkip: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The summary gathers everything checked before accepting. Every edit is reported out, and the
    // state that comes back redraws it.
    StepColumn(modifier) {
        Text(stringResource(R.string.unid_sum_title), style = MaterialTheme.typography.titleLarge, color = WarehouseTokens.stockInk)
        Text(state.barcode, style = MaterialTheme.typography.titleMedium, color = WarehouseTokens.stockInk)
        supplierName?.let { Text(it, color = WarehouseTokens.stockInkSecondary) }
        // The remaining-count line shows only when the count is known and above zero. Null and 0
        // both hide it.
        remainingCount?.takeIf { it > 0 }?.let {
            Text(ruPluralStringResource(R.plurals.unid_nf_unscanned, it, it), color = WarehouseTokens.stockInkSecondary)
        }
        // Frames: each can be retaken; more can be added up to the limit.
        Text(
            if (state.noPhoto) stringResource(R.string.unid_sum_no_photos)
            else stringResource(R.string.unid_sum_photos, state.photos.size, UNID_MAX_FRAMES),
            color = WarehouseTokens.stockInk,
        )
        // There is one row per frame, numbered from 1 for display. Retake passes the photo id
        // rather than the index.
        state.photos.forEachIndexed { i, photo ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.unid_sum_frame, i + 1), modifier = Modifier.weight(1f))
                TextButton(onClick = { onRetake(photo.id) }) { Text(stringResource(R.string.unid_sum_retake)) }
            }
        }
        // The "more frame" button is hidden in no-photo mode, and once photos.size reaches
        // UNID_MAX_FRAMES.
        if (!state.noPhoto && state.photos.size < UNID_MAX_FRAMES) {
            OutlinedButton(onClick = onMoreFrame, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.unid_sum_more_frame))
            }
        }
        // Quantity: −/+ steps or the keypad.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm)) {
            // The buttons send deltas of −1 and +1. Bounds come only from enabled: minus is
            // disabled at 1 and plus at UNID_MAX_QTY, so stepping never leaves 1..UNID_MAX_QTY.
            OutlinedButton(onClick = { onAddQty(-1) }, enabled = state.qty > 1) { Text("−") }
            // Tapping the number opens the keypad for larger jumps.
            TextButton(onClick = onOpenQtyKeypad) {
                Text(stringResource(R.string.unid_sum_qty, state.qty), fontWeight = FontWeight.SemiBold)
            }
            OutlinedButton(onClick = { onAddQty(1) }, enabled = state.qty < UNID_MAX_QTY) { Text("+") }
        }
        // Address: the shelf or container the goods go to; scanning one sets it.
        val address = state.target?.code ?: state.shelf?.displayCode
        // A container code wins over the shelf's display code. When both are null, the no-address
        // text shows in the attention colour and clearing is hidden.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                address?.let { stringResource(R.string.unid_sum_address, it) } ?: stringResource(R.string.unid_sum_no_address),
                modifier = Modifier.weight(1f),
                color = if (address == null) WarehouseTokens.stockAttentionInk else WarehouseTokens.stockInk,
            )
            // Clear is offered only while some address is set.
            if (address != null) TextButton(onClick = onClearAddress) { Text(stringResource(R.string.unid_sum_clear)) }
        }
        state.refusal?.let { Text(it, color = WarehouseTokens.stockErrorInk) }
        // Accept calls onSkip and is enabled only while state.canAccept is true.
        Button(
            onClick = onSkip,
            enabled = state.canAccept,
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
        ) { Text(stringResource(R.string.unid_nf_accept)) }
        TextButton(onClick = onBack) { Text(stringResource(R.string.action_back)) }
    }
}

/** Клавиатура количества поверх шага; «Готово» передаёт введённое число. */
@Composable
fun UnidentifiedKeypad(value: Int, onValueChange: (Int) -> Unit, onClose: () -> Unit) {
    // The text starts from value once and survives recreation through rememberSaveable. A later
    // change to value does not reset it while the keypad stays composed.
    var text by rememberSaveable { mutableStateOf(value.toString()) }
    // The scrim fills the whole screen and pins the white panel to the bottom.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = SCRIM_ALPHA)),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            Modifier.fillMaxWidth().background(Color.White).padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Text(stringResource(R.string.rcv_qty_title), style = MaterialTheme.typography.titleMedium)
            // Every edit is filtered to digits and cut to QTY_DIGITS. For example, "12a345"
            // becomes "12345" and then "1234", so no sign or separator can be entered.
            OutlinedTextField(
                value = text,
                onValueChange = { v -> text = v.filter(Char::isDigit).take(QTY_DIGITS) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm)) {
                // Cancel closes and drops whatever was typed.
                OutlinedButton(onClick = onClose, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.kiz_cancel)) }
                // Empty text parses to null and only closes. Any parsed number, 0 included, goes
                // to onValueChange, and this button does not call onClose then.
                Button(
                    onClick = { text.toIntOrNull()?.let(onValueChange) ?: onClose() },
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.kiz_done_btn)) }
            }
        }
    }
}

/**
 * The caller's modifier comes first, so its size and placement constraints apply before the fill,
 * background, scroll and padding added here. The scroll keeps a long summary reachable on a short
 * screen.
 */
@Composable
private fun StepColumn(modifier: Modifier, content: @Composable () -> Unit) {
    Column(
        modifier
            .fillMaxWidth()
            .background(rcvSurface2)
            .verticalScroll(rememberScrollState())
            .padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) { content() }
}

/**
 * The JPEG quality passed to compress for every captured frame.
 */
private const val JPEG_QUALITY = 85
/**
 * The alpha of the black scrim behind the keypad.
 */
private const val SCRIM_ALPHA = 0.4f
/**
 * Four digits cap keypad input at 9999.
 */
private const val QTY_DIGITS = 4

/** Сколько неопознанных позиций уже принято по приёмке; без них ничего не рисует. */
@Composable
fun UnidentifiedBanner(unidentified: Int) {
    // A count of zero or below draws nothing at all.
    if (unidentified <= 0) return
    Text(
        ruPluralStringResource(R.plurals.unid_after, unidentified, unidentified),
        modifier = Modifier.fillMaxWidth().background(WarehouseTokens.stockAttentionContainer).padding(Dimens.spaceXs),
        color = WarehouseTokens.stockAttentionInk,
        style = MaterialTheme.typography.bodyMedium,
    )
}
