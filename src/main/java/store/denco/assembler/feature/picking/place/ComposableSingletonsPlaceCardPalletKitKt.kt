/*
 * Renders a banner for a BannerSpec as a top-aligned column: a bold title marked as a heading, and
 * a subtitle under it only when one is given. The title's laid-out line count is written into
 * remembered state from onTextLayout. The subtitle reads that state to cap its own lines, so title
 * and subtitle together stay within three lines.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import kotlin.ranges.coerceAtLeast
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceV3

internal object ComposableSingletonsPlaceCardPalletKitKt {
  /**
   * lineCount starts at 1, so on the first pass the subtitle may take 2 lines. If the title then
   * wraps, writing 2 into the state triggers a recomposition and the subtitle drops to 3 - 2 = 1
   * line.
   */
  val lambda912103704: @Composable ((BannerSpec) -> Unit) =
      { it: BannerSpec ->
        val lineCount = remember { mutableIntStateOf(1) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = PlaceV3.bannerPadH,
                    vertical = PlaceV3.bannerPadV,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
          // With maxLines = 2 the reported lineCount is at most 2, so the subtitle is always
          // allowed 1 or 2 lines.
          Text(
              text = it.title,
              modifier = Modifier.semantics { heading() },
              color = PlaceV3.surface,
              fontSize = fixedSp(22f),
              lineHeight = fixedSp(26f),
              fontWeight = FontWeight.Bold,
              letterSpacing = (-0.02).em,
              maxLines = 2,
              onTextLayout = { result ->
                lineCount.intValue = result.lineCount
              },
          )
          // A blank or whitespace-only sub drops the subtitle and its top gap entirely.
          if (it.sub.isNotBlank()) {
            // Drawn in the surface colour at 85% alpha and spaced from the title by bannerGap.
            Text(
                text = it.sub,
                modifier = Modifier.padding(top = PlaceV3.bannerGap),
                color = PlaceV3.surface.copy(alpha = 0.85f),
                fontSize = fixedSp(14f),
                lineHeight = fixedSp(18f),
                // The subtitle gets whatever is left of three lines after the title, at least one.
                maxLines = (3 - lineCount.intValue).coerceAtLeast(1),
            )
          }
        }
      }
}
