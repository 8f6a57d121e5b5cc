package store.denco.assembler.feature.wms

import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.wms.PackStationOut
import store.denco.assembler.data.wms.WarehouseOut

/**
 * 활성 창고 목록을 선택지로 만든다. 활성 창고가 여럿이고 그중 프린터가 지정된 활성 스테이션을 가진
 * 창고가 있으면 그 창고들로 좁힌다.
 */
internal fun warehouseOptions(
    warehouses: List<WarehouseOut>,
    stations: List<PackStationOut>,
): List<WarehouseOption> {
    val active = warehouses.filter { it.isActive }
    val printerWarehouses = stations.filter { it.isActive && it.hasPrinter }.map { it.warehouseId }.toSet()
    // 다중 창고이고 프린터 지정 창고가 있으면 그쪽으로 좁힘. 프린터 창고가 없으면 목록 유지.
    val printerOnly = if (active.size > 1 && active.any { it.id in printerWarehouses }) {
        active.filter { it.id in printerWarehouses }
    } else {
        active
    }
    return printerOnly.map { WarehouseOption(it.id, it.name, it.code) }
}

/**
 * 기본 창고 선택: 선택지에 있는 기억된 창고 → 프린터가 온라인인 창고 중 가장 최근 폴링된 창고 →
 * 선택지가 하나뿐이면 그 창고 → 없으면 null.
 */
internal fun defaultWarehouse(
    options: List<WarehouseOption>,
    remembered: String?,
    stations: List<PackStationOut>,
    now: Long,
): String? {
    val ids = options.map { it.id }.toSet()
    // A remembered id that narrowing removed is ignored here.
    if (remembered != null && remembered in ids) return remembered
    // Stations whose agentPolledAt does not parse are skipped. On equal times, maxByOrNull keeps
    // the first.
    return stations.filter { it.isActive && it.hasPrinter && it.warehouseId in ids && stationOnline(it.agentPolledAt, now) }
        .mapNotNull { s -> parseInstantMillis(s.agentPolledAt)?.let { s.warehouseId to it } }
        .maxByOrNull { it.second }?.first
        ?: options.singleOrNull()?.id
}
