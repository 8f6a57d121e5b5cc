package store.denco.assembler.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlin.reflect.KClass

/**
 * Маршруты, которые САМИ обрабатывают скан штрихкода ([ScanBus]).
 *
 * [InspectorScanHook] НЕ навигирует, когда текущий экран в этом списке: скан на таком экране
 * обрабатывает его собственный слушатель.
 */
private val SCAN_OWNING: List<KClass<*>> = listOf(
    Login::class, Home::class, ScanHome::class, Assembly::class, Print::class, Barcode::class,
    Marking::class, RemarkHome::class, WmsPicking::class, WmsPickSummary::class, WmsPickSearch::class,
    WmsPlaceContents::class, WmsReceiving::class, WmsPutaway::class, WmsStock::class,
    WmsStocktake::class, ClientStocktakeHome::class, HuntHome::class, InventoryHome::class,
    FoundHereHome::class, FoundConfirmHome::class, HuntFor::class,
    WmsReturns::class, WmsReturnsPutaway::class, WmsContainers::class, WmsContainerContent::class,
    WmsInspector::class, WmsStockRemove::class, RozyskHome::class, WmsReceiveEntry::class,
    WmsReceiveWork::class, WmsContainerCard::class, WmsKizCheck::class, WmsBoxes::class,
    WmsBoxWork::class, WmsContainerMove::class,
)

/**
 * Рефлекс «скан → экран»:
 *
 *  • кандидат в SKU → [WmsSkuDetail];
 *  • упаковочная единица / код места → [WmsContainerMove];
 *  • всё остальное → [WmsInspector].
 */
fun hubScanDest(code: String): Dest =
    when (classifyScan(code)) {
        // SKU candidates get their own detail screen here; openScanDest has no such branch.
        ScanClass.SKU_CANDIDATE -> WmsSkuDetail(code)
        ScanClass.HANDLING_UNIT, ScanClass.LOCATION -> WmsContainerMove(code)
        else -> WmsInspector(code)
    }

/**
 * Коды для хаба: сначала последний из накопившихся до подписки ([ScanBus.drainPending]),
 * затем каждый новый из [ScanBus.flow].
 */
val hubScanCodes: Flow<String>
    get() = flow {
        ScanBus.drainPending().lastOrNull()?.let { emit(it.code) }
        emitAll(ScanBus.flow)
    }

/** Есть ли экран в [SCAN_OWNING] — TRUE ⇒ [InspectorScanHook] должен промолчать. */
fun NavDestination?.ownsScan(): Boolean =
    SCAN_OWNING.any { this?.hasRoute(it) == true }

/**
 * Глобальная страховка: пока текущий экран сам не обрабатывает скан, каждый скан из [ScanBus]
 * открывает подходящий экран.
 */
@Composable
fun InspectorScanHook(navController: NavHostController) {
    // Reading this state recomposes the hook on every navigation, so the ownership check below is
    // re-run for each new screen.
    val backStackEntry by navController.currentBackStackEntryAsState()

    // Экран сам обрабатывает скан — не вмешиваемся.
    if (backStackEntry?.destination.ownsScan()) return

    // Keyed on the entry: each navigation cancels this collector and starts a new one, and an
    // owning screen removes it from composition entirely.
    LaunchedEffect(backStackEntry) {
        // Сначала сканы, пришедшие до подписки, затем живой поток.
        for (event in ScanBus.drainPending()) {
            // WmsContainerMove and WmsInspector both own scans, so after the first pending code
            // navigates, the remaining ones in this pass are skipped by openScanDest.
            openScanDest(navController, event.code)
        }
        ScanBus.flow.collect { code ->
            openScanDest(navController, code)
        }
    }
}

/**
 * Открытие экрана по скану для накопленного и живого пути. Ничего не делает, если текущий
 * экран входит в [SCAN_OWNING].
 */
private fun openScanDest(navController: NavHostController, code: String) {
    // Checked again here because a navigate earlier in the same pass changes currentDestination. A
    // null destination does not own scans, so codes still navigate.
    if (navController.currentDestination.ownsScan()) return

    // Only handling units and locations get a dedicated screen here; every other class, SKU
    // candidates included, opens WmsInspector.
    val dest: Dest = when (classifyScan(code)) {
        ScanClass.HANDLING_UNIT, ScanClass.LOCATION -> WmsContainerMove(code)
        else -> WmsInspector(code)
    }
    navController.navigate(dest)
}
