/*
 * Maps each banner tone to a background colour, an ink colour and an outlined icon from the Tcp
 * palette. A banner gets all three visuals by choosing a single tone: Ok, Warn or Err.
 */
package store.denco.assembler.feature.wms

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import store.denco.assembler.ui.theme.Tcp

/**
 * Тон баннера — задаёт фон/чернила/иконку.
 */
enum class BannerTone(val bg: Color, val ink: Color, val icon: ImageVector) {
    Ok(Tcp.doneC, Tcp.done, Icons.Outlined.CheckCircle),
    Warn(Tcp.partialC, Tcp.partial, Icons.Outlined.WarningAmber),
    Err(Tcp.problemC, Tcp.problem, Icons.Outlined.ReportProblem),
}
