@file:JvmName("ShipRejectionKt")

package store.denco.assembler.feature.assembly

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.data.net.dto.OrderDto

/** Вытаскивает отказ из заказа, если он вообще есть. */
fun OrderDto.shipRejection(): ShipRejection? = if (shipState == "rejected")
    /**
     * A rejected order always shows at least one attempt, even if shipAttempts is zero or less. A
     * blank shipFailedAt becomes null. Missing error text becomes empty, so mp and reason are
     * empty too.
     */
    ShipRejection(
        shipErrorText.orEmpty(),
        shipAttempts.coerceAtLeast(1),
        shipFailedAt?.takeIf { it.isNotBlank() },
    ) else null

// Реакция UI на отвергнутую отгрузку — чистое state-преобразование.
// Снимает занятость, показывает текст ошибки и плашку отказа
// с увеличенным счётчиком попыток.
fun AssemblyUiState.reduceShipRejected(text: String, at: String?): AssemblyUiState =
    copy(
        finishing = false,
        error = text,
        shipRejection = ShipRejection(text, (shipRejection?.attempts ?: 0) + 1, at),
        shipStopDismissed = false,
    )

/** Текущее локальное время в формате `HH:mm` (без секунд) для отметки отказа. */
fun shipNow(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
