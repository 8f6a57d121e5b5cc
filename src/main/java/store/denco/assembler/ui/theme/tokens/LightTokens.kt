/*
 * Declares the light theme's colors under the same member names as DarkTokens, so code can read
 * either object by name. It has only colors, with no radius, duration or easing members. Every
 * value is an opaque ARGB constant. Each accent and status group darkens from default to hover to
 * active, the reverse of the dark theme's hover step.
 */
package store.denco.assembler.ui.theme.tokens

import androidx.compose.ui.graphics.Color

/** Light theme tokens. */
object LightTokens {
    /**
     * Accent default matches the dark theme, while hover and active reuse dark's active and subtle
     * colors. In every group here the text color equals the hover color.
     */
    val accentDefaultSemantic: Color = Color(0xFF2B44D0)
    val accentHoverSemantic: Color = Color(0xFF2438AD)
    val accentActiveSemantic: Color = Color(0xFF1F2F88)
    val accentSubtleSemantic: Color = Color(0xFFDBE0F9)
    val accentTextSemantic: Color = Color(0xFF2438AD)

    val surfaceGroundSemantic: Color = Color(0xFFF3F5F9)
    /**
     * Base, raised and overlay are all white, so these layers are not told apart by fill color.
     */
    val surfaceBaseSemantic: Color = Color(0xFFFFFFFF)
    val surfaceRaisedSemantic: Color = Color(0xFFFFFFFF)
    val surfaceOverlaySemantic: Color = Color(0xFFFFFFFF)
    val surfaceSpotlightSemantic: Color = Color(0xFFE9EBF0)

    val textPrimarySemantic: Color = Color(0xFF06070A)
    /**
     * Secondary and disabled text swap the values that dark uses for disabled and secondary.
     * Tertiary is the same in both themes.
     */
    val textSecondarySemantic: Color = Color(0xFF5A5E65)
    val textTertiarySemantic: Color = Color(0xFF777A81)
    val textDisabledSemantic: Color = Color(0xFF95989F)

    val borderSubtleSemantic: Color = Color(0xFFD5D7DD)
    val borderDefaultSemantic: Color = Color(0xFFB4B7BD)
    val borderStrongSemantic: Color = Color(0xFF95989F)

    val successDefaultSemantic: Color = Color(0xFF00943E)
    val successHoverSemantic: Color = Color(0xFF007329)
    val successActiveSemantic: Color = Color(0xFF00531B)
    val successSubtleSemantic: Color = Color(0xFFC9F1D0)
    val successTextSemantic: Color = Color(0xFF007329)

    val warningDefaultSemantic: Color = Color(0xFFAE7300)
    val warningHoverSemantic: Color = Color(0xFF895800)
    val warningActiveSemantic: Color = Color(0xFF634000)
    val warningSubtleSemantic: Color = Color(0xFFFDE0B0)
    val warningTextSemantic: Color = Color(0xFF895800)

    val dangerDefaultSemantic: Color = Color(0xFFD33A3C)
    val dangerHoverSemantic: Color = Color(0xFFAA1E25)
    val dangerActiveSemantic: Color = Color(0xFF7E0C15)
    val dangerSubtleSemantic: Color = Color(0xFFFFD6D1)
    val dangerTextSemantic: Color = Color(0xFFAA1E25)

    val infoDefaultSemantic: Color = Color(0xFF0085CA)
    val infoHoverSemantic: Color = Color(0xFF0067A0)
    val infoActiveSemantic: Color = Color(0xFF004974)
    val infoSubtleSemantic: Color = Color(0xFFC2EBFF)
    val infoTextSemantic: Color = Color(0xFF0067A0)
}
