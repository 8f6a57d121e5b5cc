/*
 * Turns a HuntRepository into the HuntRemote binding. Each get call asks the repository provider
 * for an instance and passes it through HuntModule's provideHuntRemote. The static method can also
 * be called directly, and a null return is rejected.
 */
package store.denco.assembler.feature.wms.hunt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class HuntModule_ProvideHuntRemoteFactory implements Factory<HuntRemote> {
  private final Provider<HuntRepository> repositoryProvider;

  /**
   * Construction goes through create, which stores the given provider without calling it.
   */
  private HuntModule_ProvideHuntRemoteFactory(Provider<HuntRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HuntRemote get() {
    return provideHuntRemote(repositoryProvider.get());
  }

  public static HuntModule_ProvideHuntRemoteFactory create(
      Provider<HuntRepository> repositoryProvider) {
    return new HuntModule_ProvideHuntRemoteFactory(repositoryProvider);
  }

  public static HuntRemote provideHuntRemote(HuntRepository repository) {
    return Preconditions.checkNotNullFromProvides(HuntModule.INSTANCE.provideHuntRemote(repository));
  }
}
