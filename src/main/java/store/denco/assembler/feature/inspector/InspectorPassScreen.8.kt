package store.denco.assembler.feature.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.InspectorPass
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * SimpleDateFormat is not thread-safe, so this shared instance must only be used from one thread
 * at a time. Locale.ROOT keeps the digits ASCII, and "HH" is 24-hour (00–23) in the device's
 * default time zone.
 */
private val TIME = SimpleDateFormat("HH:mm", Locale.ROOT)

/** A small chip showing the offline state and the time of [stamp]. */
@Composable
private fun OfflineChip(
  stamp: Long
)
{
  Row(
      modifier =
          Modifier
              .height(InspectorPass.chip + Dimens.spaceXs)
              .background(
                  WarehouseTokens.stockAttentionContainer,
                  RoundedCornerShape(PlaceCard.kindPillRadius))
              .padding(horizontal = PlaceCard.bandPad),
      horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(
        imageVector = Icons.Outlined.CloudOff,
        contentDescription = stringResource(R.string.inspector_offline_title),
        modifier = Modifier.size(InspectorPass.icon18),
        tint = WarehouseTokens.stockAttentionInk,
    )
    Text(
        text = TIME.format(Date(stamp)),
        color = WarehouseTokens.stockAttentionInk,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
  }
}
