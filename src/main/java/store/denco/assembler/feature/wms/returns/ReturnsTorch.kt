/*
 * Toggles the device flashlight from the returns screens through Camera2, or only changes the
 * button's look when no camera has a flash. The camera id is looked up once and remembered. The
 * on/off state is local and flips after a successful setTorchMode. Leaving composition switches
 * the torch off.
 */
package store.denco.assembler.feature.wms.returns

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FlashlightOff
import androidx.compose.material.icons.outlined.FlashlightOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton

/** Id первой камеры со вспышкой (Camera2 FLASH_INFO_AVAILABLE) или null. */
private fun torchCameraId(context: Context): String? {
    // Any exception from the camera service becomes null, so the button falls back to the no-flash
    // path.
    return runCatching {
        val cm = ContextCompat.getSystemService(context, CameraManager::class.java) ?: return null
        // Takes the first id in cameraIdList order whose flag is exactly true; a missing flag
        // counts as no flash.
        cm.cameraIdList.firstOrNull { id ->
            cm.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
    }.getOrNull()
}

@Composable
fun TorchButton(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // With no keys, the lookup runs once each time the button enters composition, not on every
    // recomposition.
    val camId = remember { torchCameraId(context) }
    // Без фонаря при живой камере кнопка не рисуется; иначе она только визуальный переключатель.
    if (camId == null && LocalReturnsCameraLive.current) return
    var on by remember { mutableStateOf(false) }
    DisposableEffect(camId) { onDispose { if (camId != null) runCatching { ContextCompat.getSystemService(context, CameraManager::class.java)?.setTorchMode(camId, false) } } }
    RzButton(
        stringResource(R.string.ret_torch),
        {
            // The state flips only in onSuccess, so a thrown error leaves the button showing the
            // previous state.
            if (camId != null) runCatching {
                val cm = ContextCompat.getSystemService(context, CameraManager::class.java)
                cm?.setTorchMode(camId, !on)
            }.onSuccess { on = !on } else on = !on // без фонаря: просто визуальный toggle
        },
        if (on) RzBtn.Amber else RzBtn.Neutral, // вкл — amber
        modifier,
        icon = if (on) Icons.Outlined.FlashlightOn else Icons.Outlined.FlashlightOff,
    )
}
