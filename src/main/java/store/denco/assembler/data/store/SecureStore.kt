package store.denco.assembler.data.store

import kotlinx.coroutines.flow.Flow

/**
 * Armazenamento seguro para tokens e estado de periféricos.
 */
interface SecureStore {
    fun getAccessToken(): String?
    fun setAccessToken(value: String?)

    fun getRefreshToken(): String?
    fun setRefreshToken(value: String?)

    fun getPrinterIp(): String?
    fun setPrinterIp(value: String?)
    /**
     * Emits the current value once per collection and does not follow later changes.
     */
    fun getPrinterIpFlow(): Flow<String?>

    /** Timestamp (epoch millis) do último resume registrado do app. */
    fun getLastResumeTimestamp(): Long?
    fun setLastResumeTimestamp(value: Long?)

    fun getSelectedSc(): Int?
    fun setSelectedSc(value: Int?)

    fun getSelectedScDay(): Long?
    fun setSelectedScDay(value: Long?)

    /** Código do carrinho do operador. */
    fun getCartCode(): String?
    fun setCartCode(value: String?)

    /** Modo atual de execução da lista de picking:
     *  [PICK_MODE_LIST] ou [PICK_MODE_PLACE]. */
    fun getPickMode(): String?
    fun setPickMode(value: String?)

    /**
     * Only session values are cleared. The printer IP and last resume timestamp are kept.
     */
    fun clear()
}
