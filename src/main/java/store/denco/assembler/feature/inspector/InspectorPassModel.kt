package store.denco.assembler.feature.inspector

import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.placecard.Crumb

/** How many crumbs the breadcrumb keeps. */
private const val CRUMB_DEPTH = 2

/** Branch id of the goods in a cell that sit in no handling unit. */
const val PASS_LOOSE = "loose"

val List<PlaceContentItemDto>.onHand: Int get() = sumOf { it.qtyOnHand }

val List<PlaceContentItemDto>.reserved: Int get() = sumOf { it.qtyAllocated }

val List<PlaceContentItemDto>.owners: List<String> get() = map { it.ownerName }.distinct()

/**
 * Two lines of one SKU and owner in different boxes count as one position.
 */
val List<PlaceContentItemDto>.positions: Int
    get() = distinctBy { it.skuId to it.ownerTenantId }.size

/**
 * A unit nested in a pallet is grouped under that pallet; a top-level unit is grouped under
 * itself.
 */
private fun PlaceContentItemDto.top() = handlingUnitParentId ?: handlingUnitId

private fun PlaceContentItemDto.topCode() = handlingUnitParentCode ?: handlingUnitCode

/**
 * The root card for a place read: the cell itself when the read names no handling unit, otherwise
 * the pallet or box it names.
 */
fun rootPass(place: PlaceContentsDto?, fallbackCode: String): PassNode? {
    if (place == null) return null
    // Only lines with stock on hand take part in the pass.
    val onHand = place.items.filter { it.qtyOnHand > 0 }
    val rootId = place.handlingUnitId ?: return PassNode(
        PassLevel.Cell, place.locationId, place.locationCode ?: fallbackCode, onHand,
    )
    val rootCode = place.handlingUnitCode ?: fallbackCode
    // The type comes from the first line held directly in the root unit.
    val rootHuType = onHand.firstOrNull { it.handlingUnitId == rootId }?.handlingUnitType
    val nested = onHand.any { it.handlingUnitParentId == rootId }
    // The tree's type wins; otherwise a root that nests other units is a pallet, and an untyped
    // root is judged by its code's "P" prefix.
    val rootIsPallet = (place.tree?.huType ?: rootHuType) == "PALLET" ||
        nested || (rootHuType == null && rootCode.startsWith("P"))
    if (rootIsPallet) return PassNode(PassLevel.Pallet, rootId, rootCode, onHand)
    return PassNode(
        PassLevel.Box, rootId, rootCode, onHand,
        // The pallet a rooted box sits on, when a line names one.
        onHand.firstNotNullOfOrNull { it.handlingUnitParentCode },
    )
}

/** Walks [path] of branch ids down from [root]; an id that matches no branch is skipped. */
fun passAt(root: PassNode, path: List<String>): PassNode {
    var node = root
    for (id in path) {
        val branch = node.branches().firstOrNull { it.id == id } ?: continue
        // A loose branch gets a null id and keeps the cell's code; only a box entered from a
        // pallet records that pallet as its parent.
        node = PassNode(
            branch.level,
            branch.id.takeIf { it != PASS_LOOSE },
            if (branch.level == PassLevel.Loose) node.code else branch.code,
            branch.items,
            node.code.takeIf { branch.level == PassLevel.Box && node.level == PassLevel.Pallet },
        )
    }
    return node
}

/** The units one step below this node: pallets first, then boxes, then the loose goods of a cell. */
fun PassNode.branches(): List<PassBranch> = when (level) {
    PassLevel.Cell -> {
        // False sorts before true, so pallets come before boxes, each ordered by code.
        val containers = items
            .filter { it.top() != null }
            .groupBy { it.top()!! }
            .map { (key, rows) ->
                val pallet = rows.any { it.handlingUnitParentId != null || it.handlingUnitType == "PALLET" }
                PassBranch(
                    if (pallet) PassLevel.Pallet else PassLevel.Box,
                    key,
                    rows.first().topCode() ?: key,
                    rows,
                )
            }
            .sortedWith(compareBy<PassBranch>({ it.level != PassLevel.Pallet }, { it.code }))
        val loose = items.filter { it.handlingUnitId == null }.takeIf { it.isNotEmpty() }
        containers + listOfNotNull(loose?.let { PassBranch(PassLevel.Loose, PASS_LOOSE, "", it) })
    }
    // Lines carrying the pallet's own id are its goods, not a branch.
    PassLevel.Pallet -> items
        .filter { it.handlingUnitId != null && it.handlingUnitId != id }
        .groupBy { it.handlingUnitId!! }
        .map { (key, rows) -> PassBranch(PassLevel.Box, key, rows.first().handlingUnitCode ?: key, rows) }
        .sortedBy { it.code }
    else -> emptyList()
}

/** The goods held directly by this node: a pallet's own lines, or everything in a box. */
fun PassNode.goods(): List<PlaceContentItemDto> = when (level) {
    PassLevel.Pallet -> items.filter { it.handlingUnitId == id }
    PassLevel.Box -> items
    else -> emptyList()
}

/** Per owner, the positions, on-hand and reserve of this node, largest on-hand first. */
fun PassNode.ownerLines(): List<OwnerLine> =
    items.groupBy { it.ownerName }
        .map { (owner, lines) ->
            OwnerLine(owner, lines.positions, qty = lines.onHand, reserved = lines.reserved)
        }
        .sortedByDescending { it.qty }

/** The last [CRUMB_DEPTH] hops of the breadcrumb leading to the node at [path]. */
fun passCrumbs(
    root: PassNode,
    place: PlaceContentsDto?,
    path: List<String>,
): List<CrumbHop> {
    // A blank code on the first item counts as no code.
    val cellCode = place?.locationCode
        ?: root.items.firstOrNull()?.locationCode?.takeIf { it.isNotBlank() }
    // The rack is the part of the cell code before the first dot.
    val rack = cellCode?.removePrefix("DENCO:")?.substringBefore('.')
    val hops = buildList {
        val rackHop = rack?.let { CrumbHop(Crumb(Crumb.Kind.Rack, it), null) }
        when (root.level) {
            PassLevel.Cell -> addAll(listOfNotNull(rackHop))
            else -> {
                addAll(listOfNotNull(rackHop, cellCode?.let { CrumbHop(Crumb(Crumb.Kind.Cell, it), null) }))
                addAll(listOfNotNull(root.parentCode?.let { CrumbHop(Crumb(Crumb.Kind.Pallet, it), null) }))
            }
        }
        // Hop i is the node reached by the first i ids, which is the parent of step i, so the
        // current node never becomes a crumb itself; i is the depth that crumb returns to.
        path.forEachIndexed { i, _ ->
            val hop = passAt(root, path.take(i))
            val kind = if (hop.level == PassLevel.Pallet) Crumb.Kind.Pallet else Crumb.Kind.Cell
            add(CrumbHop(Crumb(kind, hop.code), i))
        }
    }
    // With rack, cell and pallet hops, only cell and pallet remain.
    return hops.takeLast(CRUMB_DEPTH)
}

/** The orders [item]'s reserve is held for, and how much of the reserve they account for. */
fun boxReserve(place: PlaceContentsDto?, item: PlaceContentItemDto): BoxReserve {
    val node = item.handlingUnitId?.let { id -> place?.tree?.find(id) }
    val orders = node?.products
        ?.firstOrNull { it.skuId == item.skuId && it.ownerTenantId == item.ownerTenantId }
        ?.orders
        .orEmpty()
    // Orders can claim more than is allocated, so the sum is capped: orders 5 and 4 against 7
    // allocated give 7 fulfilling and 0 left, while 3 against 7 gives 3 and 4.
    val fulfilling = orders.sumOf { it.qty }.coerceAtMost(item.qtyAllocated)
    return BoxReserve(orders, fulfilling, item.qtyAllocated - fulfilling)
}

private fun PlaceNodeDto.find(id: String): PlaceNodeDto? {
    // Depth-first, so the first match in pre-order wins.
    if (this.id == id) return this
    for (child in children) {
        val hit = child.find(id)
        if (hit != null) return hit
    }
    return null
}

/** The two main actions and the overflow list offered for this node. */
fun PassNode.actions(): PassActions = when (level) {
    PassLevel.Pallet -> PassActions(
        PassAction.AddBoxes, PassAction.Move,
        listOf(PassAction.GiveBoxes, PassAction.Recount, PassAction.Remove, PassAction.History),
    )
    PassLevel.Box -> PassActions(
        PassAction.Spread, PassAction.Move,
        // Only a box sitting on a pallet can be unpacked.
        listOfNotNull(
            PassAction.Unpack.takeIf { parentCode != null },
            PassAction.Recount, PassAction.Remove, PassAction.History,
        ),
    )
    else -> PassActions(PassAction.Remove, PassAction.Recount, emptyList())
}

/** Where [action] on [node] leads; `null` for a recount without a known cell. */
fun passRoute(action: PassAction, node: PassNode, place: PlaceContentsDto?): PassRoute? = when (action) {
    PassAction.Recount -> place?.locationId?.let { PassRoute.Recount(it) }
    PassAction.Remove -> PassRoute.Remove(place?.locationId, node.code)
    else -> PassRoute.Move(node.code, action.moveKey!!)
}
