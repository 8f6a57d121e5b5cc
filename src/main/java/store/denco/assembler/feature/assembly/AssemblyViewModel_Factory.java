/*
 * Constructs AssemblyViewModel from ten dependencies: mostly repositories, plus session stats, a
 * SecureStore, the MarkingApi, a Context and a coroutine exception handler. create stores one
 * provider per dependency and resolves none of them. get pulls a value from every provider and
 * forwards them all to newInstance, which passes them to the constructor. newInstance can also be
 * called directly with ready values, bypassing the providers entirely.
 */
package store.denco.assembler.feature.assembly;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.core.AppCoroutineExceptionHandler;
import store.denco.assembler.data.assembly.AssemblyRepository;
import store.denco.assembler.data.crpt.CrptRepository;
import store.denco.assembler.data.net.api.MarkingApi;
import store.denco.assembler.data.orders.OrdersRepository;
import store.denco.assembler.data.print.PrintRepository;
import store.denco.assembler.data.reward.PackerSessionStats;
import store.denco.assembler.data.store.SecureStore;
import store.denco.assembler.data.supplies.SuppliesRepository;

public final class AssemblyViewModel_Factory implements Factory<AssemblyViewModel> {
  /**
   * The factory holds providers rather than resolved objects. Whether successive view models share
   * a repository therefore depends on how each provider was bound, not on this factory.
   */
  private final Provider<AssemblyRepository> assemblyRepositoryProvider;

  private final Provider<OrdersRepository> ordersRepositoryProvider;

  private final Provider<CrptRepository> crptRepositoryProvider;

  private final Provider<PrintRepository> printRepositoryProvider;

  private final Provider<SuppliesRepository> suppliesRepositoryProvider;

  private final Provider<PackerSessionStats> sessionStatsProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<MarkingApi> markingApiProvider;

  /**
   * The Context is re-resolved on each get() like the other dependencies, so the view model
   * receives whichever Context the graph binds.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider;

  /**
   * Private, so instances come only from create; every argument is stored as given, with no null
   * checks here.
   */
  private AssemblyViewModel_Factory(
      Provider<AssemblyRepository> assemblyRepositoryProvider,
      Provider<OrdersRepository> ordersRepositoryProvider,
      Provider<CrptRepository> crptRepositoryProvider,
      Provider<PrintRepository> printRepositoryProvider,
      Provider<SuppliesRepository> suppliesRepositoryProvider,
      Provider<PackerSessionStats> sessionStatsProvider,
      Provider<SecureStore> secureStoreProvider, Provider<MarkingApi> markingApiProvider,
      Provider<Context> contextProvider,
      Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider) {
    this.assemblyRepositoryProvider = assemblyRepositoryProvider;
    this.ordersRepositoryProvider = ordersRepositoryProvider;
    this.crptRepositoryProvider = crptRepositoryProvider;
    this.printRepositoryProvider = printRepositoryProvider;
    this.suppliesRepositoryProvider = suppliesRepositoryProvider;
    this.sessionStatsProvider = sessionStatsProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.markingApiProvider = markingApiProvider;
    this.contextProvider = contextProvider;
    this.appExceptionHandlerProvider = appExceptionHandlerProvider;
  }

  @Override
  public AssemblyViewModel get() {
    // Every provider is invoked on each call, even for dependencies the view model may rarely use,
    // and each call returns a new AssemblyViewModel. An exception from any provider stops
    // construction before the constructor runs.
    return newInstance(assemblyRepositoryProvider.get(), ordersRepositoryProvider.get(), crptRepositoryProvider.get(), printRepositoryProvider.get(), suppliesRepositoryProvider.get(), sessionStatsProvider.get(), secureStoreProvider.get(), markingApiProvider.get(), contextProvider.get(), appExceptionHandlerProvider.get());
  }

  public static AssemblyViewModel_Factory create(
      Provider<AssemblyRepository> assemblyRepositoryProvider,
      Provider<OrdersRepository> ordersRepositoryProvider,
      Provider<CrptRepository> crptRepositoryProvider,
      Provider<PrintRepository> printRepositoryProvider,
      Provider<SuppliesRepository> suppliesRepositoryProvider,
      Provider<PackerSessionStats> sessionStatsProvider,
      Provider<SecureStore> secureStoreProvider, Provider<MarkingApi> markingApiProvider,
      Provider<Context> contextProvider,
      Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider) {
    // Nothing is resolved here, which lets the factory be built before its dependencies are
    // available.
    return new AssemblyViewModel_Factory(assemblyRepositoryProvider, ordersRepositoryProvider, crptRepositoryProvider, printRepositoryProvider, suppliesRepositoryProvider, sessionStatsProvider, secureStoreProvider, markingApiProvider, contextProvider, appExceptionHandlerProvider);
  }

  public static AssemblyViewModel newInstance(AssemblyRepository assemblyRepository,
      OrdersRepository ordersRepository, CrptRepository crptRepository,
      PrintRepository printRepository, SuppliesRepository suppliesRepository,
      PackerSessionStats sessionStats, SecureStore secureStore, MarkingApi markingApi,
      Context context, AppCoroutineExceptionHandler appExceptionHandler) {
    // Arguments go to the constructor by position in the order listed. Adding or reordering a
    // dependency means updating the fields, the constructor, create, get and newInstance together.
    return new AssemblyViewModel(assemblyRepository, ordersRepository, crptRepository, printRepository, suppliesRepository, sessionStats, secureStore, markingApi, context, appExceptionHandler);
  }
}
