/*
 * Builds MarkingViewModel instances for the Dagger graph. create stores a Context provider and a
 * MarkingApi provider, and each get call resolves both and passes them to newInstance, which calls
 * the constructor with Context first.
 */
package store.denco.assembler.feature.marking;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.MarkingApi;

public final class MarkingViewModel_Factory implements Factory<MarkingViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<MarkingApi> apiProvider;

  private MarkingViewModel_Factory(Provider<Context> contextProvider,
      Provider<MarkingApi> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public MarkingViewModel get() {
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static MarkingViewModel_Factory create(Provider<Context> contextProvider,
      Provider<MarkingApi> apiProvider) {
    return new MarkingViewModel_Factory(contextProvider, apiProvider);
  }

  /**
   * Usable without providers when both dependencies are already in hand.
   */
  public static MarkingViewModel newInstance(Context context, MarkingApi api) {
    return new MarkingViewModel(context, api);
  }
}
