/*
 * Creates a ZoneDownloader from a WmsRepository and a ZoneStore taken from their providers. get
 * resolves both on every call and passes them to newInstance, which constructs a new downloader;
 * create only stores the two providers.
 */
package store.denco.assembler.data.offline.zone;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class ZoneDownloader_Factory implements Factory<ZoneDownloader> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<ZoneStore> storeProvider;

  private ZoneDownloader_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<ZoneStore> storeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public ZoneDownloader get() {
    // The repository comes first and the store second, matching the ZoneDownloader constructor's
    // parameter order.
    return newInstance(repositoryProvider.get(), storeProvider.get());
  }

  public static ZoneDownloader_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<ZoneStore> storeProvider) {
    return new ZoneDownloader_Factory(repositoryProvider, storeProvider);
  }

  public static ZoneDownloader newInstance(WmsRepository repository, ZoneStore store) {
    return new ZoneDownloader(repository, store);
  }
}
