/*
 * Plain callback that pops the held controller's back stack on each call.
 */
package store.denco.assembler.ui.nav

import androidx.navigation.NavHostController

class WmsDestinationsScreen2PopBack(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
