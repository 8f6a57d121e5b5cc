/*
 * Builds BalanceViewModel objects from a BalanceRepository and an Android Context. The create
 * method stores one provider for each. On each call, get asks both providers for a value and
 * passes the pair to newInstance, which calls the view model constructor.
 */
package store.denco.assembler.data.balance;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BalanceViewModel_Factory implements Factory<BalanceViewModel> {
  private final Provider<BalanceRepository> balanceRepositoryProvider;

  private final Provider<Context> contextProvider;

  private BalanceViewModel_Factory(Provider<BalanceRepository> balanceRepositoryProvider,
      Provider<Context> contextProvider) {
    this.balanceRepositoryProvider = balanceRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BalanceViewModel get() {
    // Each call to get yields a new view model. Whether the repository is shared between view
    // models depends on what the repository provider returns.
    return newInstance(balanceRepositoryProvider.get(), contextProvider.get());
  }

  public static BalanceViewModel_Factory create(
      Provider<BalanceRepository> balanceRepositoryProvider, Provider<Context> contextProvider) {
    return new BalanceViewModel_Factory(balanceRepositoryProvider, contextProvider);
  }

  public static BalanceViewModel newInstance(BalanceRepository balanceRepository, Context context) {
    return new BalanceViewModel(balanceRepository, context);
  }
}
