package store.denco.assembler.feature.inspector

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import java.text.SimpleDateFormat
import java.util.Locale
import store.denco.assembler.ui.component.AppOverflowMenu
import store.denco.assembler.ui.component.DencoTopBar
import store.denco.assembler.ui.component.placecard.cardDense

/**
 * UI lookups by tag depend on this exact string.
 */
const val INSPECTOR_DOCK_TAG = "inspector_pass_dock"

/** True once the screen should render the pass substrate. */
fun InspectorUiState.passMode(): Boolean =
    passLevel != null || (loading && lookup == null && skeletonLevel(this) != null)

/** Skeleton before data. The code shape already tells the level
 * (DENCO: → place cell, P#### → pallet, B#### → box) so the same frame
 * renders while the first lookup is in flight. */
private fun skeletonLevel(state: InspectorUiState): PassLevel? =
    when {
        state.code.startsWith("DENCO:") -> PassLevel.Cell
        // A bare "P" also matches, because drop(1) is empty and all{} on an empty sequence is
        // true. The same holds for a bare "B". An empty code matches nothing.
        state.code.firstOrNull() == 'P' && state.code.drop(1).all { it.isDigit() } -> PassLevel.Pallet
        state.code.firstOrNull() == 'B' && state.code.drop(1).all { it.isDigit() } -> PassLevel.Box
        else -> null
    }

@Composable
fun InspectorPassContent(
    state: InspectorUiState,
    cb: PassCallbacks,
) {
    val node = state.passLevel
    // If there is no node and the code has no known shape, the level falls back to Cell, so the
    // title and skeleton always have a level to render.
    val level = node?.level ?: skeletonLevel(state) ?: PassLevel.Cell
    // Until the lookup resolves, the title shows the raw scanned code.
    val code = node?.code ?: state.code
    val dense = cardDense()
    // Demoted actions fold, shared by the dock and the body.
    var demotedOpen by remember { mutableStateOf(false) }
    // Overflow sheet; it closes again whenever the lookup or the place path changes.
    var sheetOpen by remember(state.lookup, state.placePath) { mutableStateOf(false) }
    // A hardware BACK dismisses the sheet first instead of leaving the screen.
    BackHandler(enabled = sheetOpen) { sheetOpen = false }
    // This stays null while no node is loaded, which keeps the dock, the fold and the overflow
    // sheet hidden.
    val actions = node?.let { actions(it) }

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                val title = passTitle(level, code, dense || state.staleAt != null)
                DencoTopBar(
                    title = title,
                    onBack = cb.onBack,
                    titleContent = {
                        Text(
                            text = title,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W700),
                        )
                    },
                    actions = {
                        // The offline fact stays visible at the pass level too.
                        state.staleAt?.let { OfflineChip(it) }
                        // The menu always shows; it only opens the sheet when there are overflow actions.
                        AppOverflowMenu(
                            onClick = actions?.more?.takeIf { it.isNotEmpty() }?.let { { sheetOpen = true } },
                        )
                    },
                )
            },
            bottomBar = {
                if (node != null && actions != null && !demotedOpen) {
                    // The dock only shows while the demoted fold is closed. Opening the fold
                    // removes it from the bottom bar.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .testTag(INSPECTOR_DOCK_TAG),
                    ) {
                        PassMain(node, actions, dense, cb)
                    }
                }
            },
        ) { inner ->
            if (node == null) {
                Box(Modifier.padding(inner)) {
                    LoadSkeleton(level, code, dense)
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(inner)
                        .verticalScroll(rememberScrollState()),
                ) {
                    PassFacts(node)
                    PassDivider()
                    // Toggling here also shows or hides the dock, because both read demotedOpen.
                    Box(Modifier.clickable { demotedOpen = !demotedOpen }) { DemoteRow() }
                    if (demotedOpen && actions != null) {
                        PassDemoted(actions.more, cb.onAction)
                    }
                }
            }
        }
        // The sheet is drawn after the Scaffold inside the same Box, so it layers above both the
        // top bar and the dock.
        if (sheetOpen && node != null && actions != null) {
            PassMoreSheet(
                node,
                actions.more,
                onAction = {
                    sheetOpen = false
                    cb.onAction(it)
                },
                onDismiss = { sheetOpen = false },
            )
        }
    }
}

const val INSPECTOR_MORE_TAG = "inspector_pass_more"

const val INSPECTOR_MORE_ITEM_TAG = "inspector_pass_more_item"

private const val SCRIM = 0.36f

private const val SKELETON_ROWS = 2

private const val SLOT_MAIN = 1.1f

private const val SLOT_MAIN_DENSE = 1.0f

private const val SLOT_WIDE = 1.45f

private const val SLOT_WIDE_DENSE = 1.6f

private const val HALF_SP = 15f

private const val HALF_DENSE_SP = 17f

/**
 * SimpleDateFormat is not thread-safe, so this shared instance is meant for one thread only.
 * Locale.ROOT with HH gives a fixed 24-hour form, for example "14:05".
 */
private val TIME = SimpleDateFormat("HH:mm", Locale.ROOT)
