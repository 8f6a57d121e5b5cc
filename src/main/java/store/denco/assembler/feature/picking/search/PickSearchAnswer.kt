package store.denco.assembler.feature.picking.search

import store.denco.assembler.feature.picking.PickFeel

/**
 * Local answer to «нужно ли взять эту единицу».
 *
 * The feel each variant fires: [TakeHere] = [PickFeel.Accepted];
 * [Elsewhere] = [PickFeel.Step]; [NotNeeded] and [Unknown] = [PickFeel.NothingNew].
 */
sealed interface PickSearchAnswer {

    /**
     * Each variant fixes its feel with a getter in the class body, outside the constructor. So
     * copy() cannot change it, and it takes no part in equals or toString. Because the interface
     * is sealed, adding a variant breaks every exhaustive when until that variant is handled.
     */
    val feel: PickFeel

    /**
     * This task needs the unit where it stands.
     * Carries the source location: [locationId]/[handlingUnitId] are IDs;
     * [locationCode]/[shortfallHint] are the human label and
     * (possibly absent) the remainder line.
     */
    data class TakeHere(
        override val skuId: String,
        override val productName: String,
        override val article: String?,
        override val imageUrl: String?,
        override val lineId: String,
        /** Parent order id (line's `orderId`) — `""` when not set. */
        override val orderId: String = "",
        override val orderNumber: String,
        override val qty: Int,
        override val locationId: String?,
        override val locationCode: String?,
        override val handlingUnitId: String?,
        /** "осталось N" for a partial allocation; `null` when the line is whole. */
        override val shortfallHint: String?,
        override val barcode: String,
        /** «Ещё где» — short preview + count. Empty when nothing else. */
        override val cells: List<PickSearchCell> = emptyList(),
        override val cellsTotal: Int = 0,
        override val cellsTruncated: Boolean = false,
        /** «Уже взято» — empty when none. */
        override val history: List<PickSearchHistoryEntry> = emptyList(),
    ) : Taking {
        override val feel: PickFeel get() = PickFeel.Accepted
    }

    /**
     * This task does not need this unit and no other card here needs it either.
     * For the banner body: [productName]+[barcode] are always present (the
     * scanned object is always identifiable); [ownerName]+[ownerQty] are the
     * optional role detail — consumer decides.
     */
    data class NotNeeded(
        val productName: String,
        val barcode: String,
        val ownerName: String? = null,
        val ownerQty: Int? = null,
    ) : PickSearchAnswer {
        override val feel: PickFeel get() = PickFeel.NothingNew
    }

    /**
     * This task does not need the unit where it stands, but another card in the
     * same location does. The feel still fires: [PickFeel.Step], not
     * [PickFeel.NothingNew].
     */
    data class Elsewhere(
        override val skuId: String,
        override val productName: String,
        override val article: String?,
        override val imageUrl: String?,
        override val lineId: String,
        override val orderId: String = "",
        override val orderNumber: String,
        override val qty: Int,
        override val locationId: String?,
        override val locationCode: String?,
        override val handlingUnitId: String?,
        override val shortfallHint: String?,
        override val barcode: String,
        val listedAt: String,
        /** «Ещё где» — see [TakeHere.cells]; same shape. */
        override val cells: List<PickSearchCell> = emptyList(),
        override val cellsTotal: Int = 0,
        override val cellsTruncated: Boolean = false,
        /** «Уже взято» — see [TakeHere.history]; same shape. */
        override val history: List<PickSearchHistoryEntry> = emptyList(),
    ) : Taking {
        override val feel: PickFeel get() = PickFeel.Step
    }

    /** Barcode resolves to no known product — a discrete miss. */
    data class Unknown(val barcode: String) : PickSearchAnswer {
        override val feel: PickFeel get() = PickFeel.NothingNew
    }

    /**
     * Shared shape of the two take verdicts — «нужно взять, вот где» — consumed
     * uniformly for the banner body (product name + article as a search handle
     * + where to take it + qty). [NotNeeded]/[Unknown] deliberately do not
     * implement this.
     */
    sealed interface Taking : PickSearchAnswer {
        /**
         * Both TakeHere and Elsewhere declare every member here, so code holding a Taking reads
         * them without a cast. Elsewhere.listedAt is not reachable through this type.
         */
        val skuId: String
        val productName: String
        val article: String?
        val imageUrl: String?
        val lineId: String
        /**
         * An unset order id is "", never null, so test for emptiness rather than nullness.
         */
        val orderId: String
        val orderNumber: String
        val qty: Int
        val locationId: String?
        val locationCode: String?
        val handlingUnitId: String?
        val shortfallHint: String?
        val barcode: String
        /**
         * With the defaults, cells is empty, cellsTotal is 0 and cellsTruncated is false, which
         * reads as nothing else to show.
         */
        val cells: List<PickSearchCell>
        val cellsTotal: Int
        val cellsTruncated: Boolean
        val history: List<PickSearchHistoryEntry>
    }
}
