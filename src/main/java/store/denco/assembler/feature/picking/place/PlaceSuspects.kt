package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceSuspectDto

/** Display article: baseArticle + variantToken, else skuCode. */
fun articleOf(s: PlaceSuspectDto): String =
    if (!s.baseArticle.isNullOrBlank())
        /**
         * A blank variant token is dropped, so a lone base article has no separator.
         */
        listOfNotNull(s.baseArticle, s.variantToken?.takeIf { it.isNotBlank() })
            .joinToString(" \u00b7\u00a0")
    else s.skuCode
