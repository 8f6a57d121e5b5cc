package store.denco.assembler.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * Logomark for a marketplace, resolved from the API's [marketplace] code
 * (wb | ym | ozon | avito). Draws nothing for unknown or missing codes.
 */
@Composable
fun MarketplaceLogo(
    marketplace: String?,
    size: Dp = Dimens.placeMpLogo,
) {
    // Codes match exactly and case-sensitively; null or any other code returns here before Image,
    // so no blank slot of size is left in the layout.
    val logoRes = marketplaceLogoRes(marketplace) ?: return
    Image(
        painter = painterResource(logoRes),
        contentDescription = null,
        modifier = Modifier.size(size).clip(RoundedCornerShape(Dimens.placeMpLogoRadius)),
    )
}

/** Маппинг кода API → ресурс логомарки. */
private fun marketplaceLogoRes(marketplace: String?): Int? =
    when (marketplace) {
        "wb" -> R.drawable.logo_mp_wb
        "ym" -> R.drawable.logo_mp_ym
        "ozon" -> R.drawable.logo_mp_ozon
        "avito" -> R.drawable.logo_mp_avito
        else -> null
    }
