/*
 * Assembles a SettingsViewModel from five dependencies: the settings repository, the secure store,
 * the pick-operation store, the zone downloader and a Context. The factory holds one provider per
 * dependency and resolves all five together inside get(), so constructing the factory touches none
 * of them. create() is the entry point used when the graph is wired. newInstance() is the single
 * constructor call that get() delegates to.
 */
package store.denco.assembler.data.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.offline.PickOpStore;
import store.denco.assembler.data.offline.zone.ZoneDownloader;
import store.denco.assembler.data.store.SecureStore;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<PickOpStore> pickOpsProvider;

  private final Provider<ZoneDownloader> zoneProvider;

  private final Provider<Context> contextProvider;

  private SettingsViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SecureStore> secureStoreProvider, Provider<PickOpStore> pickOpsProvider,
      Provider<ZoneDownloader> zoneProvider, Provider<Context> contextProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.pickOpsProvider = pickOpsProvider;
    this.zoneProvider = zoneProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // All five providers are resolved on every call, left to right, and passed by position. Each
    // parameter has a distinct type, so a mismatch here fails at compile time instead of routing a
    // dependency to the wrong parameter.
    return newInstance(settingsRepositoryProvider.get(), secureStoreProvider.get(), pickOpsProvider.get(), zoneProvider.get(), contextProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SecureStore> secureStoreProvider, Provider<PickOpStore> pickOpsProvider,
      Provider<ZoneDownloader> zoneProvider, Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(settingsRepositoryProvider, secureStoreProvider, pickOpsProvider, zoneProvider, contextProvider);
  }

  public static SettingsViewModel newInstance(SettingsRepository settingsRepository,
      SecureStore secureStore, PickOpStore pickOps, ZoneDownloader zone, Context context) {
    return new SettingsViewModel(settingsRepository, secureStore, pickOps, zone, context);
  }
}
