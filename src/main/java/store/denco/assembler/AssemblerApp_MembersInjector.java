/*
 * Fills the seven injected fields of an AssemblerApp from providers passed to create. Five values
 * are fetched during injectMembers. The zone downloader and rozysk repository are wrapped as Lazy,
 * so they are built only when the app first calls get on them.
 */
package store.denco.assembler;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import store.denco.assembler.core.CrashLogger;
import store.denco.assembler.data.offline.zone.ZoneDownloader;
import store.denco.assembler.data.offline.zone.ZoneStore;
import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.outbox.OutboxImport;
import store.denco.assembler.feature.rozysk.RozyskRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AssemblerApp_MembersInjector implements MembersInjector<AssemblerApp> {
  // One provider per injected field, in the same order as the constructor and create parameters.
  // Each is fixed at construction and read on every injectMembers call.
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<CrashLogger> crashLoggerProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<OutboxImport> outboxImportProvider;

  private final Provider<ZoneStore> zoneStoreProvider;

  private final Provider<ZoneDownloader> zoneDownloaderProvider;

  private final Provider<RozyskRepository> rozyskProvider;

  // Private, so create is the only way to obtain an instance.
  private AssemblerApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<CrashLogger> crashLoggerProvider, Provider<Outbox> outboxProvider,
      Provider<OutboxImport> outboxImportProvider, Provider<ZoneStore> zoneStoreProvider,
      Provider<ZoneDownloader> zoneDownloaderProvider, Provider<RozyskRepository> rozyskProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.crashLoggerProvider = crashLoggerProvider;
    this.outboxProvider = outboxProvider;
    this.outboxImportProvider = outboxImportProvider;
    this.zoneStoreProvider = zoneStoreProvider;
    this.zoneDownloaderProvider = zoneDownloaderProvider;
    this.rozyskProvider = rozyskProvider;
  }

  @Override
  public void injectMembers(AssemblerApp instance) {
    // Each get call here builds or fetches its value during injection, so these five fields hold
    // ready objects once injectMembers returns.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectCrashLogger(instance, crashLoggerProvider.get());
    injectOutbox(instance, outboxProvider.get());
    injectOutboxImport(instance, outboxImportProvider.get());
    injectZoneStore(instance, zoneStoreProvider.get());
    // DoubleCheck.lazy defers the provider's get until the first Lazy.get and returns that same
    // instance on later calls, so injection alone never builds the downloader or the repository.
    injectZoneDownloader(instance, DoubleCheck.lazy(zoneDownloaderProvider));
    injectRozysk(instance, DoubleCheck.lazy(rozyskProvider));
  }

  // Only stores the providers and calls no get, so nothing is built until injectMembers runs.
  public static MembersInjector<AssemblerApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider, Provider<CrashLogger> crashLoggerProvider,
      Provider<Outbox> outboxProvider, Provider<OutboxImport> outboxImportProvider,
      Provider<ZoneStore> zoneStoreProvider, Provider<ZoneDownloader> zoneDownloaderProvider,
      Provider<RozyskRepository> rozyskProvider) {
    return new AssemblerApp_MembersInjector(workerFactoryProvider, crashLoggerProvider, outboxProvider, outboxImportProvider, zoneStoreProvider, zoneDownloaderProvider, rozyskProvider);
  }

  // Each injectX helper assigns exactly one field, so AssemblerApp's matching fields must stay
  // non-private for these writes to compile from this package.
  public static void injectWorkerFactory(AssemblerApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectCrashLogger(AssemblerApp instance, CrashLogger crashLogger) {
    instance.crashLogger = crashLogger;
  }

  public static void injectOutbox(AssemblerApp instance, Outbox outbox) {
    instance.outbox = outbox;
  }

  public static void injectOutboxImport(AssemblerApp instance, OutboxImport outboxImport) {
    instance.outboxImport = outboxImport;
  }

  public static void injectZoneStore(AssemblerApp instance, ZoneStore zoneStore) {
    instance.zoneStore = zoneStore;
  }

  // Takes a Lazy rather than the value, so the field in AssemblerApp must be typed
  // Lazy<ZoneDownloader>. The same holds for rozysk below.
  public static void injectZoneDownloader(AssemblerApp instance,
      Lazy<ZoneDownloader> zoneDownloader) {
    instance.zoneDownloader = zoneDownloader;
  }

  public static void injectRozysk(AssemblerApp instance, Lazy<RozyskRepository> rozysk) {
    instance.rozysk = rozysk;
  }
}
