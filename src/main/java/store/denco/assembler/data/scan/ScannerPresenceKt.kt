@file:JvmName("ScannerPresenceKt")

package store.denco.assembler.data.scan

import android.view.InputDevice
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Наличие сканера на устройстве: либо найден физический ввод, умеющий печатать,
 * либо оператор уже отсканировал код (что доказывает наличие сканера).
 */

/** Есть ли физический (не виртуальный) ввод, печатающий символы. */
internal fun hasHardwareScanner(devices: List<InputProbe>): Boolean =
    devices.any { !it.virtual && it.typesCharacters }

/** Общее для всех экранов состояние «сканер доказан сканом». */
private val provenState = mutableStateOf(false)

/** Доказал ли оператор наличие сканера сканом. */
fun scannerProven(): Boolean = provenState.value

/** Скан оператора — доказательство наличия сканера. */
fun proveScannerByScan() {
    provenState.value = true
}

/** Статическая проверка устройств ввода. */
fun deviceHasScanner(): Boolean = hasHardwareScanner(deviceInputProbes())

/** Слепки всех доступных `InputDevice`. */
internal fun deviceInputProbes(): List<InputProbe> =
    InputDevice.getDeviceIds().asList()
        .mapNotNull { InputDevice.getDevice(it) }
        .map { InputProbe(virtual = it.isVirtual, typesCharacters = it.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC) }

/**
 * Сканер есть, если он уже доказан сканом или найден среди устройств ввода.
 */
@Composable
fun rememberScannerPresence(): Boolean {
    if (scannerProven()) return true
    // Проба устройств выполняется один раз на композицию.
    return remember { deviceHasScanner() }
}

/** Для тестов: сбросить доказанное состояние между сценариями. */
internal fun resetScannerPresenceForTest() {
    provenState.value = false
}
