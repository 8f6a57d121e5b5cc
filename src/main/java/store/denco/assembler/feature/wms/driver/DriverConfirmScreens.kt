/*
 * Renders the two driver hand-over screens in Compose: a full-screen view with a point's QR image
 * and give-out code, and a confirmation form. CodeScreen reads only the DriverPointDto it is given
 * and reports back through DriverActions.showCode. ConfirmBody reads DriverUi state (places,
 * photos, camera permission, failure, busy flag) and sends every user action to DriverActions
 * (places, addPhoto, cameraDenied, confirm, cancelConfirm). Neither screen changes state itself,
 * so what it shows changes only when the caller passes new values in.
 */
package store.denco.assembler.feature.wms.driver

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.data.wms.DriverPointDto
import store.denco.assembler.feature.wms.returns.CameraUse
import store.denco.assembler.feature.wms.returns.ReturnsCamera
import store.denco.assembler.feature.wms.returns.ReturnsFailure
import store.denco.assembler.ui.component.rz.RzBody
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzReturns
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Overrides only the font size of RzText.code40 for the give-out code. All other style attributes
 * are kept through copy.
 */
private val CODE_SP = 44.sp

@Composable
fun CodeScreen(pt: DriverPointDto, a: DriverActions) {
    rzPalette()
    Column(modifier = Modifier.fillMaxSize().background(Color.White).padding(Rz.pad), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.drv_code_title), color = Color.Black, style = RzText.sheetTitle)
        // weight(1f) gives this column all the height between the title and the hide button, so
        // its content is centred vertically in that space.
        Column(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            val qrLink = pt.qrLink
            qrLink?.let { link ->
                val bmp = remember(link) { qrImage(link) }
                Image(
                    bmp, stringResource(R.string.drv_qr_link),
                    modifier = Modifier.fillMaxWidth().widthIn(max = RzReturns.qrMax).aspectRatio(1f),
                )
            }
            val code = pt.giveoutCode
            // The three cases: a code shows as large text, whether or not a QR is present. If
            // there is only a QR, only the image shows. The "no code" message appears only when
            // both qrLink and giveoutCode are null.
            if (code != null) {
                Text(code, color = Color.Black, style = RzText.code40.copy(fontSize = CODE_SP), textAlign = TextAlign.Center)
            } else if (qrLink == null) {
                Text(stringResource(R.string.drv_code_none), color = Color.Black, style = RzText.sheetBody, textAlign = TextAlign.Center)
            }
            Text(pt.point, color = Color.DarkGray, style = RzText.nmFull, textAlign = TextAlign.Center)
        }
        // Keyed on the actions object, so RzButton gets the same click lambda across
        // recompositions until DriverActions changes.
        val hide = remember(a) { { a.showCode(false) } }
        RzButton(
            stringResource(R.string.drv_hide), hide, RzBtn.Accent,
            Modifier.fillMaxWidth().heightIn(min = RzReturns.bigTap),
        )
    }
}

/**
 * Форма подтверждения передачи: количество мест, фото, камера (с предупреждением при отказе
 * в разрешении).
 */
@Composable
fun ColumnScope.ConfirmBody(ui: DriverUi, a: DriverActions) {
    val p = rzPalette()
    // The caller's ColumnScope stacks RzBody above RzPanel, so the confirm and back buttons sit
    // below the form content.
    RzBody {
        Text(stringResource(R.string.drv_confirm_title), color = p.text, style = RzText.sheetTitle)
        ui.current?.let { Text(it.point, color = p.t2, style = RzText.nmFull) }

        // Количество мест — степпер.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Sends a delta of -1 to DriverActions.places. Any limit on the place count is applied
            // there, not here.
            val minus = remember(a) { { a.places(-1) } }
            RzButton(
                "−", minus, RzBtn.Neutral,
                Modifier.heightIn(min = RzReturns.stepper).widthIn(min = RzReturns.stepper),
            )
            Text(
                stringResource(R.string.drv_places, ui.places),
                color = p.text, style = RzText.qtyBig, modifier = Modifier.weight(1f), textAlign = TextAlign.Center,
            )
            val plus = remember(a) { { a.places(+1) } }
            RzButton(
                "+", plus, RzBtn.Neutral,
                Modifier.heightIn(min = RzReturns.stepper).widthIn(min = RzReturns.stepper),
            )
        }

        // The literal 3 here must match maxPhotos below, or the counter and the camera's limit
        // will disagree.
        Text(stringResource(R.string.drv_act_photos, ui.photos.size, 3), color = p.acc, style = RzText.whyBold)
        // Once DriverActions.cameraDenied has set this flag, the camera is replaced by a warning
        // and no more photos can be added from this screen.
        if (ui.cameraDenied) {
            RzNotice(stringResource(R.string.ret_camera_off_title), Icons.Outlined.WarningAmber, warn = true) {
                Text(stringResource(R.string.ret_camera_off_body), color = p.text, style = RzText.why)
            }
        } else {
            val onAdd = a.addPhoto
            ReturnsCamera(
                CameraUse(
                    photos = ui.photos.size,
                    maxPhotos = 3,
                    videoNeeded = false,
                    onPhoto = onAdd,
                    // No video is taken on this screen.
                    onVideo = remember { { _: String -> } },
                    onDenied = a.cameraDenied,
                ),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Retry calls the same confirm action as the main button.
        ui.failure?.let { err ->
            ReturnsFailure(err, onRetry = a.confirm)
        }
    }
    RzPanel {
        RzButton(
            stringResource(R.string.drv_confirm), a.confirm, RzBtn.Accent,
            Modifier.fillMaxWidth(), enabled = ui.canConfirm && !ui.busy,
            caption = if (ui.photos.isEmpty()) stringResource(R.string.drv_act_need) else null,
        )
        // Back calls cancelConfirm, which leaves the form without confirming. This button is never
        // disabled.
        RzButton(
            stringResource(R.string.ret_back), a.cancelConfirm, RzBtn.Ghost,
            Modifier.fillMaxWidth(),
        )
    }
}
