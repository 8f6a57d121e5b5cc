/*
 * Builds the app's Material 3 theme from two fixed colour schemes, light and dark, and carries the
 * DENCO warning colours beside it through LocalDencoWarning. AssemblerTheme picks both the scheme
 * and the warning pair from one darkTheme flag, so within one call they always agree. It wraps
 * MaterialTheme inside the provider, so content can read both. dencoWarning reads that local
 * during composition. Outside any AssemblerTheme, it falls back to the light pair set as the
 * local's default. The lower-case getters re-export shared colours under the names callers use.
 */
package store.denco.assembler.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Any role not named here keeps the lightColorScheme default. A role left out of Color.kt
 * therefore shows the library's baseline colour rather than failing to build.
 */
private val LightColors = lightColorScheme(
    primary = LightPrimary,
    onPrimary = LightOnPrimary,
    primaryContainer = LightPrimaryContainer,
    onPrimaryContainer = LightOnPrimaryContainer,
    secondary = LightSecondary,
    onSecondary = LightOnSecondary,
    secondaryContainer = LightSecondaryContainer,
    onSecondaryContainer = LightOnSecondaryContainer,
    tertiary = LightTertiary,
    onTertiary = LightOnTertiary,
    tertiaryContainer = LightTertiaryContainer,
    onTertiaryContainer = LightOnTertiaryContainer,
    background = LightBackground,
    onBackground = LightOnBackground,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceVariant,
    surfaceContainerLowest = LightSurfaceContainerLowest,
    surfaceContainerLow = LightSurfaceContainerLow,
    surfaceContainer = LightSurfaceContainer,
    surfaceContainerHigh = LightSurfaceContainerHigh,
    surfaceContainerHighest = LightSurfaceContainerHighest,
    outline = LightOutline,
    outlineVariant = LightOutlineVariant,
    error = LightError,
    onError = LightOnError,
    errorContainer = LightErrorContainer,
    onErrorContainer = LightOnErrorContainer,
    inverseSurface = LightInverseSurface,
    inverseOnSurface = LightInverseOnSurface,
)

/**
 * Mirrors LightColors role for role with the Dark values. A role added to only one of the two
 * schemes shows the library default in the other theme.
 */
private val DarkColors = darkColorScheme(
    primary = DarkPrimary,
    onPrimary = DarkOnPrimary,
    primaryContainer = DarkPrimaryContainer,
    onPrimaryContainer = DarkOnPrimaryContainer,
    secondary = DarkSecondary,
    onSecondary = DarkOnSecondary,
    secondaryContainer = DarkSecondaryContainer,
    onSecondaryContainer = DarkOnSecondaryContainer,
    tertiary = DarkTertiary,
    onTertiary = DarkOnTertiary,
    tertiaryContainer = DarkTertiaryContainer,
    onTertiaryContainer = DarkOnTertiaryContainer,
    background = DarkBackground,
    onBackground = DarkOnBackground,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceVariant,
    surfaceContainerLowest = DarkSurfaceContainerLowest,
    surfaceContainerLow = DarkSurfaceContainerLow,
    surfaceContainer = DarkSurfaceContainer,
    surfaceContainerHigh = DarkSurfaceContainerHigh,
    surfaceContainerHighest = DarkSurfaceContainerHighest,
    outline = DarkOutline,
    outlineVariant = DarkOutlineVariant,
    error = DarkError,
    onError = DarkOnError,
    errorContainer = DarkErrorContainer,
    onErrorContainer = DarkOnErrorContainer,
    inverseSurface = DarkInverseSurface,
    inverseOnSurface = DarkInverseOnSurface,
)

/** Цвета предупреждения DENCO текущей темы (см. [DencoTheme.dencoWarning]). */
val LocalDencoWarning: ProvidableCompositionLocal<DencoWarningColors> = staticCompositionLocalOf {
    // This is the value readers get with no provider above them, e.g. a preview or test not
    // wrapped in AssemblerTheme. It is always the light pair, whatever the system theme.
    DencoWarningColors(warning = DencoWarning, warningContainer = DencoWarningContainer)
}

/** Прежнее имя [LocalDencoWarning]. */
@get:JvmName("getLocalDencoWarningAlias")
val localDencoWarning: ProvidableCompositionLocal<DencoWarningColors> get() = LocalDencoWarning

/**
 * Тема приложения: светлая или тёмная схема из [Color.kt], формы [AssemblerShapes],
 * типографика Geist и цвета предупреждения в [LocalDencoWarning].
 */
@Composable
fun AssemblerTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    val warning = if (darkTheme) {
        DencoWarningColors(warning = DencoWarningDark, warningContainer = DencoWarningContainerDark)
    } else {
        DencoWarningColors(warning = DencoWarning, warningContainer = DencoWarningContainer)
    }
    // Because LocalDencoWarning is a staticCompositionLocalOf, providing a different pair
    // recomposes the whole content, not only the places that read it.
    CompositionLocalProvider(LocalDencoWarning provides warning) {
        // Shapes and typography are the same for both themes. Only the colour scheme and the
        // warning pair follow darkTheme.
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColors else LightColors,
            shapes = AssemblerShapes,
            typography = AssemblerTypography,
            content = content,
        )
    }
}

// Общие цвета под именами, которыми их зовёт код.
val dencoNavy: Color get() = DencoNavy
val cz: Color get() = Cz
val czSoft: Color get() = CzSoft

/** Тон предупреждения текущей темы. */
val dencoWarning: Color
    /**
     * A composable getter, so it can be read only inside composition. It gives the warning tone of
     * the nearest AssemblerTheme, or the light default when there is none.
     */
    @Composable get() = LocalDencoWarning.current.warning
