package store.denco.assembler.feature.wms

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import kotlin.text.Regex
import store.denco.assembler.R
import store.denco.assembler.feature.wms.stock.PlacementMode
import store.denco.assembler.feature.wms.stock.QuantityMode
import store.denco.assembler.ui.canon.CanonTargetStrip
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * One letter, a run of zeros, then at least one digit; backtracking keeps a digit for group 2, so
 * "A000" splits into "A00" and "0".
 */
private val ZEROS = Regex("^([A-Z]0+)(\\d+)$")
/**
 * Needs at least one dot, so a bare "14" is not a cell code and renders verbatim.
 */
private val CELL = Regex("^\\d+(\\.\\d+)+$")

/**
 * Drops everything up to the first ':' (the scheme prefix) for display; a code
 * without ':' is returned unchanged.
 */
internal fun displayCode(raw: String): String = raw.substringAfter(':')

/**
 * Typesets a container or cell `code` as its headline hero: a letter followed by a
 * zero run and digits shows the letter and zero run in Tertiary (e.g. `A01`), and a
 * dot-separated hierarchical code reads as segments joined by an interpunct
 * ("1 · 4 · 3"). Anything else renders verbatim.
 */
internal fun heroCode(code: String): AnnotatedString = buildAnnotatedString {
    // ZEROS requires a leading letter and CELL only digits and dots, so at most one branch can
    // apply.
    val zeros = ZEROS.find(code)
    when {
        zeros != null -> {
            withStyle(SpanStyle(color = WarehouseTokens.stockInkTertiaryLarge, fontWeight = FontWeight.W500)) {
                append(zeros.groupValues[1])
            }
            append(zeros.groupValues[2])
        }
        CELL.matches(code) -> append(code.split('.').joinToString(" · "))
        else -> append(code)
    }
}

/** The current target's code with the scheme dropped: the unit for unit modes, the location for shelf mode. */
fun WmsStockViewModel.UiState.targetCode(): String? = when {
    // The loaded unit's code wins over the scanned one. Outside shelf mode with no scanned unit,
    // the target is null.
    scan.mode != PlacementMode.SHELF && scan.unitCode != null -> displayCode(unit?.code ?: scan.unitCode)
    scan.mode == PlacementMode.SHELF -> scan.locationCode?.let(::displayCode)
    else -> null
}

/** The prompt for the current step. */
@Composable
fun stepHint(state: WmsStockViewModel.UiState): String = stringResource(
    when (state.step) {
        WmsStockViewModel.Step.ScanUnit -> R.string.scan_prompt_container
        WmsStockViewModel.Step.Quantity -> R.string.wms_stock_qty_heading
        WmsStockViewModel.Step.SearchSku -> R.string.wms_stock_search_heading
        // Client selection shares the mode heading.
        WmsStockViewModel.Step.PickClient,
        WmsStockViewModel.Step.PickMode -> R.string.wms_stock_mode_heading
        // After a finished placement the prompt goes back to the first scan of the mode.
        WmsStockViewModel.Step.Done -> if (state.scan.mode == PlacementMode.MOVE_UNIT) {
            R.string.scan_prompt_container
        } else {
            R.string.scan_prompt_sku
        }
        WmsStockViewModel.Step.ScanSku -> R.string.scan_prompt_sku
        WmsStockViewModel.Step.ScanLocation -> R.string.scan_prompt_bin
    },
)

/**
 * The target strip of the stock screen: the current target code, its kind, and a helper
 * line. When [hintInLine2] is set, the helper shows the step hint instead of the unit totals.
 */
@Composable
internal fun StockTargetStrip(
    state: WmsStockViewModel.UiState,
    hintInLine2: Boolean,
    narrow: Boolean,
    onOpenModes: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scan = state.scan
    val code = state.targetCode()
    val hint = stepHint(state)
    // Without a target the mode word stands in for the kind.
    val kindLabel = when {
        code == null -> modeWord(scan.mode)
        scan.mode == PlacementMode.SHELF -> stringResource(R.string.stk_kind_cell)
        else -> stringResource(R.string.stk_kind_container)
    }
    // Unit totals apply only to a scanned unit outside shelf mode.
    val unit = state.unit.takeIf { it != null && code != null && scan.mode != PlacementMode.SHELF }
    // Loading wins over every other helper, even when no target exists.
    val helper = when {
        state.loading -> "…"
        code == null -> stringResource(
            if (scan.quantityMode == QuantityMode.ONE_TAP) {
                R.string.stk_mode_items_rule
            } else {
                R.string.wms_stock_counting_word_typed
            },
        )
        // Both totals include the pending entry. With qtyTotal 10 and unitQuantity 3, the strip
        // shows 10 and 13. Positions are skuCount plus unitPositions.
        unit != null && !hintInLine2 -> stringResource(
            R.string.wms_stock_strip_total,
            unit.qtyTotal,
            unit.qtyTotal + state.unitQuantity,
            unit.skuCount + state.unitPositions,
        )
        else -> hint
    }
    // The hint is passed on its own as well. When hintInLine2 is set, helper and hint carry the
    // same text.
    CanonTargetStrip(
        code = code,
        hint = hint,
        kind = kindLabel,
        detail = helper,
        narrow = narrow,
        onOpenModes = onOpenModes,
        modifier = modifier.testTag("stock-strip"),
        clickLabel = stringResource(R.string.wms_stock_mode_heading),
    )
}

@Composable
private fun modeWord(mode: PlacementMode): String = stringResource(
    when (mode) {
        PlacementMode.SHELF -> R.string.wms_stock_mode_word_shelf
        // Container mode reuses the container kind label as its mode word.
        PlacementMode.CONTAINER -> R.string.stk_kind_container
        PlacementMode.MOVE_UNIT -> R.string.wms_stock_mode_word_move
    },
)
