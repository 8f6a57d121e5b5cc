/*
 * Builds BalanceRepository objects from a BalanceApi and an Android Context. The private
 * constructor means callers go through create, which keeps one provider for each dependency. On
 * each call, get fetches a fresh value from both providers and passes them to newInstance, which
 * calls the repository constructor.
 */
package store.denco.assembler.data.balance;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.BalanceApi;

public final class BalanceRepository_Factory implements Factory<BalanceRepository> {
  private final Provider<BalanceApi> balanceApiProvider;

  private final Provider<Context> contextProvider;

  private BalanceRepository_Factory(Provider<BalanceApi> balanceApiProvider,
      Provider<Context> contextProvider) {
    this.balanceApiProvider = balanceApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BalanceRepository get() {
    // The BalanceApi provider is asked first, then the Context provider, following Java's
    // left-to-right argument evaluation.
    return newInstance(balanceApiProvider.get(), contextProvider.get());
  }

  public static BalanceRepository_Factory create(Provider<BalanceApi> balanceApiProvider,
      Provider<Context> contextProvider) {
    return new BalanceRepository_Factory(balanceApiProvider, contextProvider);
  }

  public static BalanceRepository newInstance(BalanceApi balanceApi, Context context) {
    return new BalanceRepository(balanceApi, context);
  }
}
