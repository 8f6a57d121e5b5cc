package store.denco.assembler.ui.nav

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.auth.ModeAccess
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken

/** VM доступа: режимы, которые открывает роль из текущего токена. */
@HiltViewModel
class AccessViewModel @Inject constructor(secureStore: SecureStore) : ViewModel() {
    /** Read once from the token when the VM is created, i.e. once per back-stack entry. */
    val access: ModeAccess = JwtRole.modeAccess(secureStore.accessToken)
}
