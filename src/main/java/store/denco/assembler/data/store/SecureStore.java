package store.denco.assembler.data.store;

import androidx.annotation.Nullable;
import kotlinx.coroutines.flow.Flow;

/**
 * Armazenamento seguro para tokens e estado de periféricos.
 *
 * <p>Declared in Java so Kotlin callers can use both forms, {@code store.accessToken} and
 * {@code store.getAccessToken()}.
 */
public interface SecureStore {
    @Nullable String getAccessToken();
    void setAccessToken(@Nullable String value);

    @Nullable String getRefreshToken();
    void setRefreshToken(@Nullable String value);

    @Nullable String getPrinterIp();
    void setPrinterIp(@Nullable String value);
    /**
     * Emits the current value once per collection and does not follow later changes.
     */
    Flow<String> getPrinterIpFlow();

    /** Timestamp (epoch millis) do último resume registrado do app. */
    @Nullable Long getLastResumeTimestamp();
    void setLastResumeTimestamp(@Nullable Long value);

    @Nullable Integer getSelectedSc();
    void setSelectedSc(@Nullable Integer value);

    @Nullable Long getSelectedScDay();
    void setSelectedScDay(@Nullable Long value);

    /** Código do carrinho do operador. */
    @Nullable String getCartCode();
    void setCartCode(@Nullable String value);

    /** Modo atual de execução da lista de picking:
     *  {@code PICK_MODE_LIST} ou {@code PICK_MODE_PLACE}. */
    @Nullable String getPickMode();
    void setPickMode(@Nullable String value);

    /**
     * Only session values are cleared. The printer IP and last resume timestamp are kept.
     */
    void clear();
}
