/*
 * Builds the app's root layout: a zone strip on top and, below it, a navigation host with overlays
 * drawn over it. Two Hilt view models supply logout and outbox status. Their remembered menu and
 * outbox indicator reach every screen through composition locals, and their callbacks only
 * navigate the shared controller.
 */
package store.denco.assembler.ui.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import store.denco.assembler.data.settings.SettingsViewModel
import store.denco.assembler.feature.wms.foundhere.FoundElsewhereHost
import store.denco.assembler.feature.zone.ZoneStrip
import store.denco.assembler.ui.component.AppMenu
import store.denco.assembler.ui.component.LocalAppMenu
import store.denco.assembler.ui.component.LocalOutbox
import store.denco.assembler.ui.component.OutboxIndicator
import store.denco.assembler.ui.component.rz.InventorySignalHost

/**
 * Разметка навигации приложения: композиция подграфов + прокидывание меню/индикатора.
 */
@Composable
fun AppNavHost(navController: NavHostController) {
    val settings: SettingsViewModel = hiltViewModel()
    val outboxStatus: OutboxStatusViewModel = hiltViewModel()
    // Keyed on the controller and the view model, so recomposition reuses the indicator; the
    // status is taken once at creation.
    val outbox = remember(navController, outboxStatus) {
        OutboxIndicator(status = outboxStatus.status) { navController.navigate(WmsPending) }
    }
    val menu = remember(navController, settings) {
        // «Выйти» очищает локальную сессию, затем уводит на логин.
        AppMenu(
            onSettings = { navController.navigate(Settings) },
            onBalance = { navController.navigate(Balance) },
            onLogout = { settings.logout(); navController.toLogin() },
            onInspector = { navController.navigate(WmsInspector()) },
        )
    }
    // Called outside the provider, so the menu and outbox locals are not set for it here.
    InspectorScanHook(navController)
    CompositionLocalProvider(LocalAppMenu provides menu, LocalOutbox provides outbox) {
        // Полоса зоны сверху всех экранов, под ней граф навигации.
        Column {
            ZoneStrip(onOpen = { navController.navigate(WmsZoneSummary) }) // раскрыть полосу → сводка
            // weight(1f) gives the navigation area all height left under the strip.
            Box(Modifier.weight(1f)) {
                // Every subgraph builder registers into this one graph, and each starts at Login.
                NavHost(navController = navController, startDestination = Login) {
                    coreDestinations(navController)
                    sellerDestinations(navController)
                    crptDestinations(navController)
                    wmsDestinations(navController)
                    rozyskDestinations(navController)
                    zoneDestinations(navController)
                }
                // Placed after the NavHost in the same Box, so it draws above the current screen,
                // as the overlay below does.
                InventorySignalHost()      // адресные сигналы инвентаризации
                // Оверлей «найдено в другом месте»: переход на экран корректировки.
                FoundElsewhereHost(
                    onOpen = { navController.navigate(FoundHereHome("adjust")) },
                )
            }
        }
    }
}
