package store.denco.assembler.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Шрифты приложения: вариативные Geist, Geist Mono и Inter из `res/font`.
 * Каждое начертание — ось `wght` того же файла.
 */
@OptIn(ExperimentalTextApi::class)
private fun variableFamily(res: Int): FontFamily = FontFamily(
    listOf(FontWeight.W400, FontWeight.W500, FontWeight.W600, FontWeight.W700).map { w ->
        Font(res, w, variationSettings = FontVariation.Settings(FontVariation.weight(w.weight)))
    },
)

val geist: FontFamily = variableFamily(R.font.geist_variable)
val geistMono: FontFamily = variableFamily(R.font.geist_mono_variable)
val inter: FontFamily = variableFamily(R.font.inter_variable)

/** Имя семейства моноширинного шрифта в стиле типов Compose. */
@get:JvmName("getGeistMonoFamily")
val GeistMono: FontFamily get() = geistMono

/** Табличные цифры: все цифры одной ширины, числа не «прыгают» при смене значения. */
fun TextStyle.tnum(): TextStyle = when {
    fontFeatureSettings.isNullOrBlank() -> copy(fontFeatureSettings = "tnum")
    "tnum" in fontFeatureSettings!! -> this
    else -> copy(fontFeatureSettings = "$fontFeatureSettings, tnum")
}

/** То же, что [TextStyle.tnum], вызовом `tnum(style)`. */
@JvmName("tnumOf")
fun tnum(style: TextStyle): TextStyle = style.tnum()

/** Код ячейки хранения: крупный Geist Mono с табличными цифрами (см. `CellCode`). */
val cellCodeStyle: TextStyle = TextStyle(
    fontFamily = geistMono,
    fontWeight = FontWeight.W600,
    fontSize = 32.sp,
    lineHeight = 36.sp,
    letterSpacing = WarehouseTokens.stockTrackingHeroEm.em,
    fontFeatureSettings = "tnum",
)

/** Код ячейки внутри строки списка. */
val cellCodeSmallStyle: TextStyle = cellCodeStyle.copy(
    fontSize = 15.sp,
    lineHeight = 20.sp,
    letterSpacing = 0.sp,
)

/** Типографика Material 3 с заданным семейством во всех ролях. */
private fun Typography.withFamily(family: FontFamily): Typography = Typography(
    displayLarge = displayLarge.copy(fontFamily = family),
    displayMedium = displayMedium.copy(fontFamily = family),
    displaySmall = displaySmall.copy(fontFamily = family),
    headlineLarge = headlineLarge.copy(fontFamily = family),
    headlineMedium = headlineMedium.copy(fontFamily = family),
    headlineSmall = headlineSmall.copy(fontFamily = family),
    titleLarge = titleLarge.copy(fontFamily = family),
    titleMedium = titleMedium.copy(fontFamily = family),
    titleSmall = titleSmall.copy(fontFamily = family),
    bodyLarge = bodyLarge.copy(fontFamily = family),
    bodyMedium = bodyMedium.copy(fontFamily = family),
    bodySmall = bodySmall.copy(fontFamily = family),
    labelLarge = labelLarge.copy(fontFamily = family),
    labelMedium = labelMedium.copy(fontFamily = family),
    labelSmall = labelSmall.copy(fontFamily = family),
)

/** Основная типографика приложения — Geist. */
val AssemblerTypography: Typography = Typography().withFamily(geist)

/** Типографика на Inter для экранов WMS, что набраны им. */
val InterTypography: Typography = Typography().withFamily(inter)

/** Набирает [content] шрифтом Inter; цвета и формы текущей темы сохраняются. */
@Composable
fun InterType(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = MaterialTheme.colorScheme,
        shapes = MaterialTheme.shapes,
        typography = InterTypography,
        content = content,
    )
}
