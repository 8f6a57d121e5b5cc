/*
 * Creates ZoneViewModel objects for Dagger from a zone store, a zone downloader and a context,
 * each taken from its own provider. create keeps the three providers. get reads all three on every
 * call and passes them to newInstance, which holds the only constructor call, so both paths build
 * the view model the same way.
 */
package store.denco.assembler.feature.zone;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.offline.zone.ZoneDownloader;
import store.denco.assembler.data.offline.zone.ZoneStore;

public final class ZoneViewModel_Factory implements Factory<ZoneViewModel> {
  private final Provider<ZoneStore> storeProvider;

  private final Provider<ZoneDownloader> downloaderProvider;

  private final Provider<Context> contextProvider;

  private ZoneViewModel_Factory(Provider<ZoneStore> storeProvider,
      Provider<ZoneDownloader> downloaderProvider, Provider<Context> contextProvider) {
    this.storeProvider = storeProvider;
    this.downloaderProvider = downloaderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ZoneViewModel get() {
    // A new ZoneViewModel is returned every time. Whether the store or downloader is shared
    // depends on the scope of their providers.
    return newInstance(storeProvider.get(), downloaderProvider.get(), contextProvider.get());
  }

  public static ZoneViewModel_Factory create(Provider<ZoneStore> storeProvider,
      Provider<ZoneDownloader> downloaderProvider, Provider<Context> contextProvider) {
    return new ZoneViewModel_Factory(storeProvider, downloaderProvider, contextProvider);
  }

  public static ZoneViewModel newInstance(ZoneStore store, ZoneDownloader downloader,
      Context context) {
    return new ZoneViewModel(store, downloader, context);
  }
}
