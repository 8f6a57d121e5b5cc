package store.denco.assembler.feature.wms.receive

import kotlinx.coroutines.flow.FlowCollector

import store.denco.assembler.data.outbox.OutboxStatus
import store.denco.assembler.data.wms.DeviceQueueReport
import store.denco.assembler.data.wms.reportDeviceQueue

internal class QueueReportCollector(
    private val viewModel: ReceiveWorkViewModel,
) : FlowCollector<OutboxStatus> {
    override suspend fun emit(value: OutboxStatus) {
        /*
         * The local queue drained: let the PUT mode react, then report how many
         * items still wait for the network.
         */
        if (value.pending == 0) viewModel.onPutQueueDrained()
        // A blank receiptId skips only the report; the drain callback above still runs.
        if (viewModel.receiptId.isNotBlank()) {
            // Sent on every status emission, not just when pending reaches zero, so the server
            // sees each waiting count.
            viewModel.repository.reportDeviceQueue(
                receiptId = viewModel.receiptId,
                report =
                    DeviceQueueReport(
                        deviceId = viewModel.deviceId,
                        pending = value.pending,
                    ),
            )
        }
    }
}
