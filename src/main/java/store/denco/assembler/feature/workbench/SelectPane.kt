/*
 * Moves a list-detail scaffold navigator to the pane that matches the current order selection.
 */
package store.denco.assembler.feature.workbench

import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator

// 注文が選ばれていれば Detail、未選択なら List ペインへ移動する
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
private suspend fun selectPane(orderId: Int?, navigator: ThreePaneScaffoldNavigator<Int>) {
    // For example, orderId 5 navigates to Detail with content key 5, while null goes to List with
    // a null content key.
    val role = if (orderId != null) ListDetailPaneScaffoldRole.Detail else ListDetailPaneScaffoldRole.List
    navigator.navigateTo(role, orderId)
}
