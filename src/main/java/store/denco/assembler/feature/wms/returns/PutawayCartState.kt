/*
 * Predicates classifying return cards and scanned sticker codes.
 */
package store.denco.assembler.feature.wms.returns

import store.denco.assembler.data.wms.ReturnCardDto

/**
 * Ungraded cards never count as defects.
 */
internal val ReturnCardDto.isDefect: Boolean get() = grade != null && grade !in ReturnGrade.good
internal fun ReturnCardDto.noSticker(): Boolean = shortCode.isNullOrBlank() || !stickerPrinted
/**
 * Ignores case and surrounding spaces.
 */
internal fun isReturnSticker(code: String) = code.trim().uppercase().startsWith("RT-")
