@file:JvmName("BoxLayoutKt")

package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.outbox.BoxDeltaOp
import store.denco.assembler.data.wms.BoxDeltaRequest

/** Префикс кода новой тары. */
private const val HU_BOX_PREFIX = "HU:B"

/** Префикс QR-кода поставки. */
const val SUPPLY_QR_PREFIX = "SUP:"

/**
 * Неотправленные дельты коробов по поставке [supplyId]: пары (id короба, запрос).
 */
fun pendingBoxDeltas(
    rows: List<Triple<BoxDeltaOp, Boolean, Unit>>,
    supplyId: String,
): List<Pair<String, BoxDeltaRequest>> =
    rows.filter { (op, drained) -> !drained && op.supplyId == supplyId }
        .map { (op, _) -> op.huId to op.request }

/**
 * Разбор скана на экране коробов по коду:
 *  * `SUP:`-код → [BoxTarget.SupplySheet];
 *  * штрихкод или внешний код короба (без учёта регистра) → [BoxTarget.Tara];
 *  * штрихкод товара → [BoxTarget.Item];
 *  * `HU:B…` → [BoxTarget.NewUnit];
 *  * всё прочее → [BoxTarget.Unknown].
 */
fun resolveBoxScan(code: String, layout: BoxLayout): BoxTarget {
    val c = code.trim()
    // Checked first, so a SUP: code is never taken as a box or product code.
    if (c.startsWith(SUPPLY_QR_PREFIX, ignoreCase = true)) return BoxTarget.SupplySheet(c)
    // Box codes match ignoring case and win over product barcodes, which must match exactly.
    layout.units.firstOrNull { u ->
        c.equals(u.barcode, ignoreCase = true) || c.equals(u.externalCode, ignoreCase = true)
    }?.let { return BoxTarget.Tara(it) }
    layout.products.firstOrNull { p -> p.barcodes.any { it == c } }?.let { return BoxTarget.Item(it) }
    // Tested after known boxes, so an HU:B code already in the layout resolves to Tara.
    if (c.startsWith(HU_BOX_PREFIX, ignoreCase = true)) return BoxTarget.NewUnit(c)
    return BoxTarget.Unknown
}
