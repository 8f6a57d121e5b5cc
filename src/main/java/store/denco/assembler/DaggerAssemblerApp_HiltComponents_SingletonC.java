/*
 * Builds and connects the app's whole object graph for Hilt: a root singleton component creates
 * the shared repositories, network APIs and stores, and child components for the retained activity
 * scope, activities, fragments, views, view models and services hang off it, each holding
 * references to its parents. Objects are made on demand by nested SwitchingProvider classes that
 * map an integer id to one constructor or module call. In the root, those providers are wrapped in
 * DoubleCheck, so the first get builds the object and every later get returns that same instance.
 * Control enters through builder().applicationContextModule(...).build(), then injectAssemblerApp,
 * then the child builders reached through retainedComponentBuilder and serviceComponentBuilder.
 * View models are built fresh on each provider get, from root singletons plus the SavedStateHandle
 * of their own view model component, and background work is created through a HiltWorkerFactory
 * keyed by worker class name.
 */
package store.denco.assembler;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import store.denco.assembler.core.AppCoroutineExceptionHandler;
import store.denco.assembler.core.CrashLogger;
import store.denco.assembler.data.assembly.AssemblyRepository;
import store.denco.assembler.data.auth.AuthRepository;
import store.denco.assembler.data.balance.BalanceRepository;
import store.denco.assembler.data.balance.BalanceViewModel;
import store.denco.assembler.data.balance.BalanceViewModel_HiltModules;
import store.denco.assembler.data.balance.BalanceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.data.balance.BalanceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.data.barcode.BarcodeRepository;
import store.denco.assembler.data.crash.CrashUploader;
import store.denco.assembler.data.crpt.CrptRepository;
import store.denco.assembler.data.net.AuthInterceptor;
import store.denco.assembler.data.net.NetworkModule_ProvideAssemblyApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideAssemblyRelayRetrofitFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideAuthApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideAuthRetrofitFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideBalanceApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideBarcodeApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideCanonRetrofitFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideCrashApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideJsonFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideMarkingApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideOkHttpClientFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideOrdersApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvidePrintApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvidePublicOkHttpClientFactory;
import store.denco.assembler.data.net.NetworkModule_ProvidePublicRetrofitFactory;
import store.denco.assembler.data.net.NetworkModule_ProvidePublicUpdateApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideScanApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideSuppliesApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideUiFlagsApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideWmsApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideWmsAssemblyApiFactory;
import store.denco.assembler.data.net.NetworkModule_ProvideWmsRetrofitFactory;
import store.denco.assembler.data.net.TokenAuthenticator;
import store.denco.assembler.data.net.api.AssemblyApi;
import store.denco.assembler.data.net.api.AuthApi;
import store.denco.assembler.data.net.api.BalanceApi;
import store.denco.assembler.data.net.api.BarcodeApi;
import store.denco.assembler.data.net.api.CrashApi;
import store.denco.assembler.data.net.api.MarkingApi;
import store.denco.assembler.data.net.api.OrdersApi;
import store.denco.assembler.data.net.api.PrintApi;
import store.denco.assembler.data.net.api.PublicUpdateApi;
import store.denco.assembler.data.net.api.ScanApi;
import store.denco.assembler.data.net.api.SuppliesApi;
import store.denco.assembler.data.net.api.UiFlagsApi;
import store.denco.assembler.data.net.api.WmsApi;
import store.denco.assembler.data.net.api.WmsAssemblyApi;
import store.denco.assembler.data.offline.PickOpStore;
import store.denco.assembler.data.offline.StockShiftLog;
import store.denco.assembler.data.offline.zone.ZoneDownloader;
import store.denco.assembler.data.offline.zone.ZoneStore;
import store.denco.assembler.data.orders.OrdersRepository;
import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.outbox.OutboxDao;
import store.denco.assembler.data.outbox.OutboxDatabase;
import store.denco.assembler.data.outbox.OutboxImport;
import store.denco.assembler.data.outbox.OutboxModule;
import store.denco.assembler.data.outbox.OutboxModule_ProvideOutboxDaoFactory;
import store.denco.assembler.data.outbox.OutboxModule_ProvideOutboxDatabaseFactory;
import store.denco.assembler.data.outbox.OutboxSender;
import store.denco.assembler.data.outbox.OutboxWorker;
import store.denco.assembler.data.outbox.OutboxWorker_AssistedFactory;
import store.denco.assembler.data.print.PrintRepository;
import store.denco.assembler.data.print.RemarkLabelRenderer;
import store.denco.assembler.data.reward.PackerSessionStats;
import store.denco.assembler.data.scan.ScanRepository;
import store.denco.assembler.data.settings.SettingsRepository;
import store.denco.assembler.data.settings.SettingsViewModel;
import store.denco.assembler.data.settings.SettingsViewModel_HiltModules;
import store.denco.assembler.data.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.data.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.data.store.EncryptedSecureStore;
import store.denco.assembler.data.store.LastSessionStore;
import store.denco.assembler.data.supplies.SuppliesRepository;
import store.denco.assembler.data.update.UpdateRepository;
import store.denco.assembler.data.update.UpdateWorker;
import store.denco.assembler.data.update.UpdateWorker_AssistedFactory;
import store.denco.assembler.data.wms.BoxesApi;
import store.denco.assembler.data.wms.BoxesModule_ProvideBoxesApiFactory;
import store.denco.assembler.data.wms.BoxesRepository;
import store.denco.assembler.data.wms.KizApi;
import store.denco.assembler.data.wms.KizModule_ProvideKizApiFactory;
import store.denco.assembler.data.wms.KizRepository;
import store.denco.assembler.data.wms.ScanLookupCache;
import store.denco.assembler.data.wms.WmsRepository;
import store.denco.assembler.feature.assembly.AssemblyViewModel;
import store.denco.assembler.feature.assembly.AssemblyViewModel_HiltModules;
import store.denco.assembler.feature.assembly.AssemblyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.assembly.AssemblyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.barcode.BarcodeViewModel;
import store.denco.assembler.feature.barcode.BarcodeViewModel_HiltModules;
import store.denco.assembler.feature.barcode.BarcodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.barcode.BarcodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.inspector.ScanInspectorViewModel;
import store.denco.assembler.feature.inspector.ScanInspectorViewModel_HiltModules;
import store.denco.assembler.feature.inspector.ScanInspectorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.inspector.ScanInspectorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.login.LoginViewModel;
import store.denco.assembler.feature.login.LoginViewModel_HiltModules;
import store.denco.assembler.feature.login.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.login.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.marking.MarkingViewModel;
import store.denco.assembler.feature.marking.MarkingViewModel_HiltModules;
import store.denco.assembler.feature.marking.MarkingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.marking.MarkingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.orders.OrdersViewModel;
import store.denco.assembler.feature.orders.OrdersViewModel_HiltModules;
import store.denco.assembler.feature.orders.OrdersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.orders.OrdersViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.picking.PickMpViewModel;
import store.denco.assembler.feature.picking.PickMpViewModel_HiltModules;
import store.denco.assembler.feature.picking.PickMpViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.picking.PickMpViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.picking.PickingViewModel;
import store.denco.assembler.feature.picking.PickingViewModel_HiltModules;
import store.denco.assembler.feature.picking.PickingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.picking.PickingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.picking.place.PlaceCoachFlags;
import store.denco.assembler.feature.picking.place.PlaceCoachViewModel;
import store.denco.assembler.feature.picking.place.PlaceCoachViewModel_HiltModules;
import store.denco.assembler.feature.picking.place.PlaceCoachViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.picking.place.PlaceCoachViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.picking.place.PlaceContentsViewModel;
import store.denco.assembler.feature.picking.place.PlaceContentsViewModel_HiltModules;
import store.denco.assembler.feature.picking.place.PlaceContentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.picking.place.PlaceContentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.picking.search.PickSearchViewModel;
import store.denco.assembler.feature.picking.search.PickSearchViewModel_HiltModules;
import store.denco.assembler.feature.picking.search.PickSearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.picking.search.PickSearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.print.PrintViewModel;
import store.denco.assembler.feature.print.PrintViewModel_HiltModules;
import store.denco.assembler.feature.print.PrintViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.print.PrintViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.remark.RemarkViewModel;
import store.denco.assembler.feature.remark.RemarkViewModel_HiltModules;
import store.denco.assembler.feature.remark.RemarkViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.remark.RemarkViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.rozysk.RozyskApi;
import store.denco.assembler.feature.rozysk.RozyskModule_ProvideRozyskApiFactory;
import store.denco.assembler.feature.rozysk.RozyskRepository;
import store.denco.assembler.feature.rozysk.RozyskViewModel;
import store.denco.assembler.feature.rozysk.RozyskViewModel_HiltModules;
import store.denco.assembler.feature.rozysk.RozyskViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.rozysk.RozyskViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.scanhome.ScanHomeViewModel;
import store.denco.assembler.feature.scanhome.ScanHomeViewModel_HiltModules;
import store.denco.assembler.feature.scanhome.ScanHomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.scanhome.ScanHomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.supplies.SuppliesViewModel;
import store.denco.assembler.feature.supplies.SuppliesViewModel_HiltModules;
import store.denco.assembler.feature.supplies.SuppliesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.supplies.SuppliesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.update.AdaptiveApkInstaller;
import store.denco.assembler.feature.update.ApkInstaller;
import store.denco.assembler.feature.update.InstallSafeMomentGate;
import store.denco.assembler.feature.update.UpdateViewModel;
import store.denco.assembler.feature.update.UpdateViewModel_HiltModules;
import store.denco.assembler.feature.update.UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.update.UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.ContainerMoveViewModel;
import store.denco.assembler.feature.wms.ContainerMoveViewModel_HiltModules;
import store.denco.assembler.feature.wms.ContainerMoveViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.ContainerMoveViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.SkuDetailRouteViewModel;
import store.denco.assembler.feature.wms.SkuDetailRouteViewModel_HiltModules;
import store.denco.assembler.feature.wms.SkuDetailRouteViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.SkuDetailRouteViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.WmsAwaitingPutawayViewModel;
import store.denco.assembler.feature.wms.WmsAwaitingPutawayViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsAwaitingPutawayViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.WmsAwaitingPutawayViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.WmsContainerContentViewModel;
import store.denco.assembler.feature.wms.WmsContainerContentViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsContainerContentViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.WmsContainerContentViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.WmsContainersViewModel;
import store.denco.assembler.feature.wms.WmsContainersViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsContainersViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.WmsContainersViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.WmsPendingViewModel;
import store.denco.assembler.feature.wms.WmsPendingViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsPendingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.WmsPendingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.WmsPutawayViewModel;
import store.denco.assembler.feature.wms.WmsPutawayViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsPutawayViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.WmsPutawayViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.WmsReceivingViewModel;
import store.denco.assembler.feature.wms.WmsReceivingViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsReceivingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.WmsReceivingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.WmsStockViewModel;
import store.denco.assembler.feature.wms.WmsStockViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsStockViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.WmsStockViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.boxes.BoxWorkViewModel;
import store.denco.assembler.feature.wms.boxes.BoxWorkViewModel_HiltModules;
import store.denco.assembler.feature.wms.boxes.BoxWorkViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.boxes.BoxWorkViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.boxes.BoxesHomeViewModel;
import store.denco.assembler.feature.wms.boxes.BoxesHomeViewModel_HiltModules;
import store.denco.assembler.feature.wms.boxes.BoxesHomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.boxes.BoxesHomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.clientstocktake.AndroidStocktakeDevice;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeApi;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeModule_ProvideClientStocktakeApiFactory;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeModule_ProvideStocktakeDeviceFactory;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeModule_ProvideStocktakeRemoteFactory;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeRepository;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeViewModel;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeViewModel_HiltModules;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.clientstocktake.StocktakeDevice;
import store.denco.assembler.feature.wms.clientstocktake.StocktakeRemote;
import store.denco.assembler.feature.wms.driver.DriverApi;
import store.denco.assembler.feature.wms.driver.DriverModule_ProvideDriverApiFactory;
import store.denco.assembler.feature.wms.driver.DriverModule_ProvideDriverRemoteFactory;
import store.denco.assembler.feature.wms.driver.DriverRemote;
import store.denco.assembler.feature.wms.driver.DriverRepository;
import store.denco.assembler.feature.wms.driver.DriverViewModel;
import store.denco.assembler.feature.wms.driver.DriverViewModel_HiltModules;
import store.denco.assembler.feature.wms.driver.DriverViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.driver.DriverViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.foundhere.FoundConfirmViewModel;
import store.denco.assembler.feature.wms.foundhere.FoundConfirmViewModel_HiltModules;
import store.denco.assembler.feature.wms.foundhere.FoundConfirmViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.foundhere.FoundConfirmViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.foundhere.FoundHereApi;
import store.denco.assembler.feature.wms.foundhere.FoundHereModule_ProvideFoundHereApiFactory;
import store.denco.assembler.feature.wms.foundhere.FoundHereModule_ProvideFoundHereRemoteFactory;
import store.denco.assembler.feature.wms.foundhere.FoundHereRemote;
import store.denco.assembler.feature.wms.foundhere.FoundHereRepository;
import store.denco.assembler.feature.wms.foundhere.FoundHereViewModel;
import store.denco.assembler.feature.wms.foundhere.FoundHereViewModel_HiltModules;
import store.denco.assembler.feature.wms.foundhere.FoundHereViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.foundhere.FoundHereViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.hunt.HuntApi;
import store.denco.assembler.feature.wms.hunt.HuntModule_ProvideHuntApiFactory;
import store.denco.assembler.feature.wms.hunt.HuntModule_ProvideHuntRemoteFactory;
import store.denco.assembler.feature.wms.hunt.HuntRemote;
import store.denco.assembler.feature.wms.hunt.HuntRepository;
import store.denco.assembler.feature.wms.hunt.HuntViewModel;
import store.denco.assembler.feature.wms.hunt.HuntViewModel_HiltModules;
import store.denco.assembler.feature.wms.hunt.HuntViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.hunt.HuntViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.inventory.InventoryApi;
import store.denco.assembler.feature.wms.inventory.InventoryModule_ProvideInventoryApiFactory;
import store.denco.assembler.feature.wms.inventory.InventoryModule_ProvideInventoryRemoteFactory;
import store.denco.assembler.feature.wms.inventory.InventoryRemote;
import store.denco.assembler.feature.wms.inventory.InventoryRepository;
import store.denco.assembler.feature.wms.inventory.InventoryViewModel;
import store.denco.assembler.feature.wms.inventory.InventoryViewModel_HiltModules;
import store.denco.assembler.feature.wms.inventory.InventoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.inventory.InventoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.kiz.KizCheckViewModel;
import store.denco.assembler.feature.wms.kiz.KizCheckViewModel_HiltModules;
import store.denco.assembler.feature.wms.kiz.KizCheckViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.kiz.KizCheckViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.kiz.KizEntryViewModel;
import store.denco.assembler.feature.wms.kiz.KizEntryViewModel_HiltModules;
import store.denco.assembler.feature.wms.kiz.KizEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.kiz.KizEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.receive.ContainerCardViewModel;
import store.denco.assembler.feature.wms.receive.ContainerCardViewModel_HiltModules;
import store.denco.assembler.feature.wms.receive.ContainerCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.receive.ContainerCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.receive.OverScanApi;
import store.denco.assembler.feature.wms.receive.OverScanModule_ProvideOverScanApiFactory;
import store.denco.assembler.feature.wms.receive.ReceiveActionsViewModel;
import store.denco.assembler.feature.wms.receive.ReceiveActionsViewModel_HiltModules;
import store.denco.assembler.feature.wms.receive.ReceiveActionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.receive.ReceiveActionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.receive.ReceiveEntryViewModel;
import store.denco.assembler.feature.wms.receive.ReceiveEntryViewModel_HiltModules;
import store.denco.assembler.feature.wms.receive.ReceiveEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.receive.ReceiveEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.receive.ReceiveSession;
import store.denco.assembler.feature.wms.receive.ReceiveWorkViewModel;
import store.denco.assembler.feature.wms.receive.ReceiveWorkViewModel_HiltModules;
import store.denco.assembler.feature.wms.receive.ReceiveWorkViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.receive.ReceiveWorkViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.remove.StockRemoveViewModel;
import store.denco.assembler.feature.wms.remove.StockRemoveViewModel_HiltModules;
import store.denco.assembler.feature.wms.remove.StockRemoveViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.remove.StockRemoveViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.returns.PutawayCartViewModel;
import store.denco.assembler.feature.wms.returns.PutawayCartViewModel_HiltModules;
import store.denco.assembler.feature.wms.returns.PutawayCartViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.returns.PutawayCartViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.returns.ReturnsApi;
import store.denco.assembler.feature.wms.returns.ReturnsModule_ProvideReturnsApiFactory;
import store.denco.assembler.feature.wms.returns.ReturnsModule_ProvideReturnsRemoteFactory;
import store.denco.assembler.feature.wms.returns.ReturnsRemote;
import store.denco.assembler.feature.wms.returns.ReturnsRepository;
import store.denco.assembler.feature.wms.returns.ReturnsViewModel;
import store.denco.assembler.feature.wms.returns.ReturnsViewModel_HiltModules;
import store.denco.assembler.feature.wms.returns.ReturnsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.returns.ReturnsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel;
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel_HiltModules;
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.feature.zone.ZoneViewModel;
import store.denco.assembler.feature.zone.ZoneViewModel_HiltModules;
import store.denco.assembler.feature.zone.ZoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.feature.zone.ZoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.ui.nav.AccessViewModel;
import store.denco.assembler.ui.nav.AccessViewModel_HiltModules;
import store.denco.assembler.ui.nav.AccessViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.ui.nav.AccessViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import store.denco.assembler.ui.nav.OutboxStatusViewModel;
import store.denco.assembler.ui.nav.OutboxStatusViewModel_HiltModules;
import store.denco.assembler.ui.nav.OutboxStatusViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import store.denco.assembler.ui.nav.OutboxStatusViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

/**
 * Entry point for the root component; the private constructor leaves the static builder() as the
 * only way to obtain one.
 */
public final class DaggerAssemblerApp_HiltComponents_SingletonC {
  private DaggerAssemblerApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new, empty Builder on every call; its build() refuses to run until an
   * ApplicationContextModule has been supplied. Two separate builds yield two independent graphs
   * that share no singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single required module for the root. Nothing is constructed until build(), and
   * even then the root only wires providers; no repository, database or HTTP client exists until
   * something first asks for it.
   */
  public static final class Builder {
    /**
     * Null until the setter runs; once set, it is the only source of the application Context that
     * every Context-taking provider in the graph reads through
     * ApplicationContextModule_ProvideContextFactory.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null argument throws NullPointerException here, so a missing module is caught at setup
      // instead of when some provider first needs a Context.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public AssemblerApp_HiltComponents.SingletonC build() {
      // Throws IllegalStateException when the setter was never called; otherwise hands the module
      // to SingletonCImpl, whose constructor assigns all root provider fields before returning.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds one retained-activity component per build() call, each tied to the same root, so every
   * retained component shares the root singletons but gets its own cached
   * ActivityRetainedLifecycle.
   */
  private static final class ActivityRetainedCBuilder implements AssemblerApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required before build(); it is passed into ActivityRetainedCImpl, whose initialize receives
     * it as a parameter.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      // Rejects null with NullPointerException immediately; returning this lets the caller chain
      // straight into build().
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public AssemblerApp_HiltComponents.ActivityRetainedC build() {
      // Fails with IllegalStateException if savedStateHandleHolder was never set, so a retained
      // component can't exist without one.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Holds the root and retained parents from construction; only the Activity is supplied later.
   * Every activity component built from it shares that retained parent, and through it the same
   * ViewModelCBuilder parents.
   */
  private static final class ActivityCBuilder implements AssemblerApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is rejected at once, before build() can create an ActivityCImpl.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public AssemblerApp_HiltComponents.ActivityC build() {
      // IllegalStateException here means activity(...) was skipped; on success a new ActivityCImpl
      // is returned for each build() call.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Carries the three ancestor components so the FragmentCImpl it builds can delegate view model
   * factory requests to its activity and can create view builders of its own.
   */
  private static final class FragmentCBuilder implements AssemblerApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // Null fragments throw NullPointerException here rather than later inside FragmentCImpl.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public AssemblerApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // Each build() yields a distinct FragmentCImpl, but all of them point at the same activity
      // component passed into this builder.
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builder for views attached inside a fragment; it differs from ViewCBuilder by also carrying
   * the FragmentCImpl so the resulting component keeps the full ancestor chain.
   */
  private static final class ViewWithFragmentCBuilder implements AssemblerApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // The View must be non-null; chaining returns the same builder.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public AssemblerApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Throws IllegalStateException if view(...) was never called, then creates a component
      // holding all four ancestors.
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builder for views that belong directly to an activity, without a fragment in between; the
   * resulting ViewCImpl keeps only root, retained and activity references.
   */
  private static final class ViewCBuilder implements AssemblerApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // Null is rejected immediately with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public AssemblerApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Requires the View to have been set; each build() creates a new ViewCImpl.
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds the per-view-model component; both the SavedStateHandle and the ViewModelLifecycle are
   * mandatory, and every build produces a ViewModelCImpl with its own 49 unscoped providers.
   */
  private static final class ViewModelCBuilder implements AssemblerApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * The handle set here is stored by ViewModelCImpl and handed to every view model created from
     * that component whose constructor takes a SavedStateHandle.
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Null handles are refused with NullPointerException.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Null is refused the same way; the lifecycle is required even though it only reaches
      // ViewModelCImpl's initialize methods as a parameter.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public AssemblerApp_HiltComponents.ViewModelC build() {
      // Both requirements are checked in order, so a missing handle reports before a missing
      // lifecycle; either absence throws IllegalStateException.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds service components; it needs only the root because services sit directly under the
   * singleton scope, outside any activity.
   */
  private static final class ServiceCBuilder implements AssemblerApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // The Service must be non-null; otherwise NullPointerException is thrown here.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public AssemblerApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // IllegalStateException if service(...) was skipped; each build returns a new ServiceCImpl
      // bound to the shared root.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Component for a view inside a fragment. It declares no bindings or injection methods of its
   * own, holding only its four ancestors.
   */
  private static final class ViewWithFragmentCImpl extends AssemblerApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Self-reference field, matching the pattern in the other components where it is passed on to
     * builders and SwitchingProviders.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment-level component; it builds no view model factory of its own and creates builders only
   * for views nested inside the fragment.
   */
  private static final class FragmentCImpl extends AssemblerApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Self-reference handed to ViewWithFragmentCBuilder so views inside this fragment link back to
     * it.
     */
    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so a fragment's view models resolve through the same key set
      // and get a fresh ViewModelCBuilder tied to the same retained component.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // A new builder per call, so each view within the fragment ends up with its own
      // ViewWithFragmentCImpl.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Component for activity-level views; like the fragment-view variant it declares no bindings and
   * only keeps its ancestors.
   */
  private static final class ViewCImpl extends AssemblerApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity-level component: it injects MainActivity, supplies the view model key set and factory
   * machinery, and creates builders for fragments, views and view models.
   */
  private static final class ActivityCImpl extends AssemblerApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference passed to FragmentCBuilder and ViewCBuilder so child components keep a link
     * to this activity component.
     */
    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Public injection entry point; the work is done in injectMainActivity2, which returns the
      // instance for chaining.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the view model key set with a new ViewModelCBuilder every call. Because the builder
      // is fresh, each view model created through it gets its own ViewModelCImpl and
      // SavedStateHandle, while the repositories behind it are root singletons shared by all.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Wraps the string-keyed map so lookups by Class resolve against class names; the map is
      // rebuilt on every call rather than cached.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder().build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Same builder type as used inside getHiltInternalFactoryFactory, again new on each call.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment gets a builder that already holds this activity and its retained parent, so
      // only the Fragment itself has to be supplied.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Builder for views directly under the activity; each call starts a new builder.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * MainActivity receives only the EncryptedSecureStore singleton; the first call may construct
     * the store from the application Context, later calls return the cached one.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectSecureStore(instance, singletonCImpl.encryptedSecureStoreProvider.get());
      return instance;
    }

    @SuppressWarnings("unchecked")
    private MapBuilder<String, Boolean> keySetMapOfClassOfAndBooleanBuilder() {
      // Holds 49 entries, one per view model id 0 to 48 in the same alphabetical order used by
      // ViewModelCImpl, with each value taken from that view model's KeyModule.provide(). Adding a
      // view model means a new entry here, a provider field, an id in initialize or initialize2, a
      // switch case, and an entry in the provider map, raising each presized count of 49 together.
      return MapBuilder.<String, Boolean>newMapBuilder(49).put(AccessViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AccessViewModel_HiltModules.KeyModule.provide()).put(AssemblyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AssemblyViewModel_HiltModules.KeyModule.provide()).put(BalanceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BalanceViewModel_HiltModules.KeyModule.provide()).put(BarcodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BarcodeViewModel_HiltModules.KeyModule.provide()).put(BoxWorkViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BoxWorkViewModel_HiltModules.KeyModule.provide()).put(BoxesHomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BoxesHomeViewModel_HiltModules.KeyModule.provide()).put(ClientStocktakeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ClientStocktakeViewModel_HiltModules.KeyModule.provide()).put(ContainerCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ContainerCardViewModel_HiltModules.KeyModule.provide()).put(ContainerMoveViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ContainerMoveViewModel_HiltModules.KeyModule.provide()).put(DriverViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DriverViewModel_HiltModules.KeyModule.provide()).put(FoundConfirmViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FoundConfirmViewModel_HiltModules.KeyModule.provide()).put(FoundHereViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FoundHereViewModel_HiltModules.KeyModule.provide()).put(HuntViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HuntViewModel_HiltModules.KeyModule.provide()).put(InventoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, InventoryViewModel_HiltModules.KeyModule.provide()).put(KizCheckViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KizCheckViewModel_HiltModules.KeyModule.provide()).put(KizEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KizEntryViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(MarkingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MarkingViewModel_HiltModules.KeyModule.provide()).put(OrdersViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OrdersViewModel_HiltModules.KeyModule.provide()).put(OutboxStatusViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OutboxStatusViewModel_HiltModules.KeyModule.provide()).put(PickMpViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PickMpViewModel_HiltModules.KeyModule.provide()).put(PickSearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PickSearchViewModel_HiltModules.KeyModule.provide()).put(PickingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PickingViewModel_HiltModules.KeyModule.provide()).put(PlaceCoachViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlaceCoachViewModel_HiltModules.KeyModule.provide()).put(PlaceContentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlaceContentsViewModel_HiltModules.KeyModule.provide()).put(PrintViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PrintViewModel_HiltModules.KeyModule.provide()).put(PutawayCartViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PutawayCartViewModel_HiltModules.KeyModule.provide()).put(ReceiveActionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReceiveActionsViewModel_HiltModules.KeyModule.provide()).put(ReceiveEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReceiveEntryViewModel_HiltModules.KeyModule.provide()).put(ReceiveWorkViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReceiveWorkViewModel_HiltModules.KeyModule.provide()).put(RemarkViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RemarkViewModel_HiltModules.KeyModule.provide()).put(ReturnsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReturnsViewModel_HiltModules.KeyModule.provide()).put(RozyskViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RozyskViewModel_HiltModules.KeyModule.provide()).put(ScanHomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ScanHomeViewModel_HiltModules.KeyModule.provide()).put(ScanInspectorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ScanInspectorViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(SkuDetailRouteViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SkuDetailRouteViewModel_HiltModules.KeyModule.provide()).put(StockRemoveViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StockRemoveViewModel_HiltModules.KeyModule.provide()).put(SuppliesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SuppliesViewModel_HiltModules.KeyModule.provide()).put(UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateViewModel_HiltModules.KeyModule.provide()).put(WmsAwaitingPutawayViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WmsAwaitingPutawayViewModel_HiltModules.KeyModule.provide()).put(WmsContainerContentViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WmsContainerContentViewModel_HiltModules.KeyModule.provide()).put(WmsContainersViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WmsContainersViewModel_HiltModules.KeyModule.provide()).put(WmsPendingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WmsPendingViewModel_HiltModules.KeyModule.provide()).put(WmsPutawayViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WmsPutawayViewModel_HiltModules.KeyModule.provide()).put(WmsReceivingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WmsReceivingViewModel_HiltModules.KeyModule.provide()).put(WmsStockViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WmsStockViewModel_HiltModules.KeyModule.provide()).put(WmsStocktakeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WmsStocktakeViewModel_HiltModules.KeyModule.provide()).put(ZoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ZoneViewModel_HiltModules.KeyModule.provide());
    }
  }

  /**
   * One instance per ViewModelCBuilder.build(): it owns one SavedStateHandle and 49 provider
   * fields. None of those providers caches, so each get on one of them constructs a new view model
   * from root singletons plus this component's handle.
   */
  private static final class ViewModelCImpl extends AssemblerApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Read by the view models whose constructors take a SavedStateHandle, namely ids 11, 12, 21,
     * 22, 24, 34, 36, 46 and 47; all of them created from this component receive this same handle.
     */
    private final SavedStateHandle savedStateHandle;

    /**
     * Each view model provider field is assigned exactly once in initialize or initialize2 and is
     * a plain SwitchingProvider, so two gets return two distinct instances; any reuse of a view
     * model is the caller's job.
     */
    private Provider<AccessViewModel> accessViewModelProvider;

    private Provider<AssemblyViewModel> assemblyViewModelProvider;

    private Provider<BalanceViewModel> balanceViewModelProvider;

    private Provider<BarcodeViewModel> barcodeViewModelProvider;

    private Provider<BoxWorkViewModel> boxWorkViewModelProvider;

    private Provider<BoxesHomeViewModel> boxesHomeViewModelProvider;

    private Provider<ClientStocktakeViewModel> clientStocktakeViewModelProvider;

    private Provider<ContainerCardViewModel> containerCardViewModelProvider;

    private Provider<ContainerMoveViewModel> containerMoveViewModelProvider;

    private Provider<DriverViewModel> driverViewModelProvider;

    private Provider<FoundConfirmViewModel> foundConfirmViewModelProvider;

    private Provider<FoundHereViewModel> foundHereViewModelProvider;

    private Provider<HuntViewModel> huntViewModelProvider;

    private Provider<InventoryViewModel> inventoryViewModelProvider;

    private Provider<KizCheckViewModel> kizCheckViewModelProvider;

    private Provider<KizEntryViewModel> kizEntryViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<MarkingViewModel> markingViewModelProvider;

    private Provider<OrdersViewModel> ordersViewModelProvider;

    private Provider<OutboxStatusViewModel> outboxStatusViewModelProvider;

    private Provider<PickMpViewModel> pickMpViewModelProvider;

    private Provider<PickSearchViewModel> pickSearchViewModelProvider;

    private Provider<PickingViewModel> pickingViewModelProvider;

    private Provider<PlaceCoachViewModel> placeCoachViewModelProvider;

    private Provider<PlaceContentsViewModel> placeContentsViewModelProvider;

    private Provider<PrintViewModel> printViewModelProvider;

    private Provider<PutawayCartViewModel> putawayCartViewModelProvider;

    private Provider<ReceiveActionsViewModel> receiveActionsViewModelProvider;

    private Provider<ReceiveEntryViewModel> receiveEntryViewModelProvider;

    private Provider<ReceiveWorkViewModel> receiveWorkViewModelProvider;

    private Provider<RemarkViewModel> remarkViewModelProvider;

    private Provider<ReturnsViewModel> returnsViewModelProvider;

    private Provider<RozyskViewModel> rozyskViewModelProvider;

    private Provider<ScanHomeViewModel> scanHomeViewModelProvider;

    private Provider<ScanInspectorViewModel> scanInspectorViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<SkuDetailRouteViewModel> skuDetailRouteViewModelProvider;

    private Provider<StockRemoveViewModel> stockRemoveViewModelProvider;

    private Provider<SuppliesViewModel> suppliesViewModelProvider;

    private Provider<UpdateViewModel> updateViewModelProvider;

    private Provider<WmsAwaitingPutawayViewModel> wmsAwaitingPutawayViewModelProvider;

    private Provider<WmsContainerContentViewModel> wmsContainerContentViewModelProvider;

    private Provider<WmsContainersViewModel> wmsContainersViewModelProvider;

    private Provider<WmsPendingViewModel> wmsPendingViewModelProvider;

    private Provider<WmsPutawayViewModel> wmsPutawayViewModelProvider;

    private Provider<WmsReceivingViewModel> wmsReceivingViewModelProvider;

    private Provider<WmsStockViewModel> wmsStockViewModelProvider;

    private Provider<WmsStocktakeViewModel> wmsStocktakeViewModelProvider;

    private Provider<ZoneViewModel> zoneViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Both initializers run before the constructor returns, after savedStateHandle is stored;
      // the work is split at id 24 and 25, and every id from 0 to 48 must appear once across the
      // two so the fields match the switch below.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // The last argument is the case number in SwitchingProvider.get; giving a field the wrong id
      // would put a different view model type behind it, which only shows up as a
      // ClassCastException where the caller uses the result.
      this.accessViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.assemblyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.balanceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.barcodeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.boxWorkViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.boxesHomeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.clientStocktakeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.containerCardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.containerMoveViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.driverViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.foundConfirmViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.foundHereViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.huntViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.inventoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.kizCheckViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.kizEntryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.markingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.ordersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.outboxStatusViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.pickMpViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.pickSearchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.pickingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.placeCoachViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.placeContentsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Second half of the provider assignments, ids 25 through 48, following the same field-to-id
      // pairing as initialize.
      this.printViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.putawayCartViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.receiveActionsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.receiveEntryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.receiveWorkViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.remarkViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.returnsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.rozyskViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.scanHomeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.scanInspectorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
      this.skuDetailRouteViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 36);
      this.stockRemoveViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 37);
      this.suppliesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 38);
      this.updateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 39);
      this.wmsAwaitingPutawayViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 40);
      this.wmsContainerContentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 41);
      this.wmsContainersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 42);
      this.wmsPendingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 43);
      this.wmsPutawayViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 44);
      this.wmsReceivingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 45);
      this.wmsStockViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 46);
      this.wmsStocktakeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 47);
      this.zoneViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 48);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Wraps the string-keyed provider map so a view model Class can be looked up by its name;
      // the map is rebuilt on each call.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(getHiltViewModelMapOfClassOfAndProviderOfViewModel());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty because no view model here is created through an assisted factory; every one of the
      // 49 comes from the plain provider map.
      return Collections.<Class<?>, Object>emptyMap();
    }

    @SuppressWarnings("unchecked")
    private Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMapOfClassOfAndProviderOfViewModel(
        ) {
      // Same 49 keys and order as the activity's key map, each pointing at this component's
      // provider; the raw cast lets a Provider of a specific view model type sit in a map of
      // Provider<ViewModel>.
      return MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(49).put(AccessViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) accessViewModelProvider)).put(AssemblyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) assemblyViewModelProvider)).put(BalanceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) balanceViewModelProvider)).put(BarcodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) barcodeViewModelProvider)).put(BoxWorkViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) boxWorkViewModelProvider)).put(BoxesHomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) boxesHomeViewModelProvider)).put(ClientStocktakeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) clientStocktakeViewModelProvider)).put(ContainerCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) containerCardViewModelProvider)).put(ContainerMoveViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) containerMoveViewModelProvider)).put(DriverViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) driverViewModelProvider)).put(FoundConfirmViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) foundConfirmViewModelProvider)).put(FoundHereViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) foundHereViewModelProvider)).put(HuntViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) huntViewModelProvider)).put(InventoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) inventoryViewModelProvider)).put(KizCheckViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) kizCheckViewModelProvider)).put(KizEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) kizEntryViewModelProvider)).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) loginViewModelProvider)).put(MarkingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) markingViewModelProvider)).put(OrdersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) ordersViewModelProvider)).put(OutboxStatusViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) outboxStatusViewModelProvider)).put(PickMpViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) pickMpViewModelProvider)).put(PickSearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) pickSearchViewModelProvider)).put(PickingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) pickingViewModelProvider)).put(PlaceCoachViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) placeCoachViewModelProvider)).put(PlaceContentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) placeContentsViewModelProvider)).put(PrintViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) printViewModelProvider)).put(PutawayCartViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) putawayCartViewModelProvider)).put(ReceiveActionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) receiveActionsViewModelProvider)).put(ReceiveEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) receiveEntryViewModelProvider)).put(ReceiveWorkViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) receiveWorkViewModelProvider)).put(RemarkViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) remarkViewModelProvider)).put(ReturnsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) returnsViewModelProvider)).put(RozyskViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) rozyskViewModelProvider)).put(ScanHomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) scanHomeViewModelProvider)).put(ScanInspectorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) scanInspectorViewModelProvider)).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) settingsViewModelProvider)).put(SkuDetailRouteViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) skuDetailRouteViewModelProvider)).put(StockRemoveViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) stockRemoveViewModelProvider)).put(SuppliesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) suppliesViewModelProvider)).put(UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) updateViewModelProvider)).put(WmsAwaitingPutawayViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wmsAwaitingPutawayViewModelProvider)).put(WmsContainerContentViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wmsContainerContentViewModelProvider)).put(WmsContainersViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wmsContainersViewModelProvider)).put(WmsPendingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wmsPendingViewModelProvider)).put(WmsPutawayViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wmsPutawayViewModelProvider)).put(WmsReceivingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wmsReceivingViewModelProvider)).put(WmsStockViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wmsStockViewModelProvider)).put(WmsStocktakeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) wmsStocktakeViewModelProvider)).put(ZoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) zoneViewModelProvider)).build();
    }

    /**
     * Dispatches on id to one constructor call, giving all 49 view model bindings through a single
     * class. It carries the root for shared singletons, and this component for its
     * SavedStateHandle.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction; selects the switch case and so the view model type this provider
       * yields.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case builds a new object; singleton arguments come from root providers, so for
        // example case 1 and case 25 receive the same PrintRepository instance.
        switch (id) {
          case 0: // store.denco.assembler.ui.nav.AccessViewModel(store.denco.assembler.data.store.EncryptedSecureStore)
          return (T) new AccessViewModel(singletonCImpl.encryptedSecureStoreProvider.get());

          // The first AssemblyViewModel get can build a lot: assembly and print APIs over the
          // canon Retrofit, the orders API over the relay Retrofit, the shared OkHttp client and
          // its authenticator, plus PackerSessionStats. Later gets reuse all of those cached
          // objects.
          case 1: // store.denco.assembler.feature.assembly.AssemblyViewModel(store.denco.assembler.data.assembly.AssemblyRepository,store.denco.assembler.data.orders.OrdersRepository,store.denco.assembler.data.crpt.CrptRepository,store.denco.assembler.data.print.PrintRepository,store.denco.assembler.data.supplies.SuppliesRepository,store.denco.assembler.data.reward.PackerSessionStats,store.denco.assembler.data.store.EncryptedSecureStore,store.denco.assembler.data.net.api.MarkingApi,android.content.Context,store.denco.assembler.core.AppCoroutineExceptionHandler)
          return (T) new AssemblyViewModel(singletonCImpl.assemblyRepositoryProvider.get(), singletonCImpl.ordersRepositoryProvider.get(), singletonCImpl.crptRepositoryProvider.get(), singletonCImpl.printRepositoryProvider.get(), singletonCImpl.suppliesRepositoryProvider.get(), singletonCImpl.packerSessionStatsProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), singletonCImpl.provideMarkingApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.appCoroutineExceptionHandlerProvider.get());

          case 2: // store.denco.assembler.data.balance.BalanceViewModel(store.denco.assembler.data.balance.BalanceRepository,android.content.Context)
          return (T) new BalanceViewModel(singletonCImpl.balanceRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // store.denco.assembler.feature.barcode.BarcodeViewModel(store.denco.assembler.data.barcode.BarcodeRepository,android.content.Context)
          return (T) new BarcodeViewModel(singletonCImpl.barcodeRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // BoxWorkViewModel takes the Outbox straight from the root provider, while several other
          // view models get it through optionalOutboxOutbox; both paths start from the same cached
          // Outbox.
          case 4: // store.denco.assembler.feature.wms.boxes.BoxWorkViewModel(store.denco.assembler.data.wms.BoxesRepository,store.denco.assembler.data.outbox.Outbox,store.denco.assembler.data.wms.WmsRepository,store.denco.assembler.data.print.PrintRepository,store.denco.assembler.data.store.EncryptedSecureStore,android.content.Context)
          return (T) new BoxWorkViewModel(singletonCImpl.boxesRepositoryProvider.get(), singletonCImpl.outboxProvider.get(), singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.printRepositoryProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // store.denco.assembler.feature.wms.boxes.BoxesHomeViewModel(store.denco.assembler.data.wms.BoxesRepository)
          return (T) new BoxesHomeViewModel(singletonCImpl.boxesRepositoryProvider.get());

          case 6: // store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeViewModel(store.denco.assembler.feature.wms.clientstocktake.StocktakeRemote,store.denco.assembler.feature.wms.clientstocktake.StocktakeDevice)
          // Both arguments are root singletons; the remote is produced by ClientStocktakeModule
          // from the ClientStocktakeRepository, and the device from AndroidStocktakeDevice.
          return (T) new ClientStocktakeViewModel(singletonCImpl.provideStocktakeRemoteProvider.get(), singletonCImpl.provideStocktakeDeviceProvider.get());

          case 7: // store.denco.assembler.feature.wms.receive.ContainerCardViewModel(store.denco.assembler.data.wms.WmsRepository,store.denco.assembler.feature.wms.receive.ReceiveSession,android.content.Context)
          // ReceiveSession is a root singleton, so whatever state ContainerCardViewModel leaves in
          // it is visible to the view models in cases 28 and 29, which receive the same instance.
          return (T) new ContainerCardViewModel(singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.receiveSessionProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // store.denco.assembler.feature.wms.ContainerMoveViewModel(store.denco.assembler.data.wms.WmsRepository,android.content.Context)
          return (T) new ContainerMoveViewModel(singletonCImpl.wmsRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // store.denco.assembler.feature.wms.driver.DriverViewModel(store.denco.assembler.feature.wms.driver.DriverRemote)
          // driverRemote() calls the module method on each get, but the DriverRepository it wraps
          // is cached, so all remotes built this way share one repository.
          return (T) new DriverViewModel(singletonCImpl.driverRemote());

          case 10: // store.denco.assembler.feature.wms.foundhere.FoundConfirmViewModel(store.denco.assembler.feature.wms.foundhere.FoundHereRemote)
          return (T) new FoundConfirmViewModel(singletonCImpl.foundHereRemote());

          case 11: // store.denco.assembler.feature.wms.foundhere.FoundHereViewModel(store.denco.assembler.feature.wms.foundhere.FoundHereRemote,androidx.lifecycle.SavedStateHandle)
          // Gets a new FoundHereRemote from foundHereRemote() plus this component's
          // SavedStateHandle.
          return (T) new FoundHereViewModel(singletonCImpl.foundHereRemote(), viewModelCImpl.savedStateHandle);

          case 12: // store.denco.assembler.feature.wms.hunt.HuntViewModel(store.denco.assembler.feature.wms.hunt.HuntRemote,androidx.lifecycle.SavedStateHandle)
          // Same pattern as case 11: a remote freshly produced by the module around the cached
          // HuntRepository, plus the component's handle.
          return (T) new HuntViewModel(singletonCImpl.huntRemote(), viewModelCImpl.savedStateHandle);

          case 13: // store.denco.assembler.feature.wms.inventory.InventoryViewModel(store.denco.assembler.feature.wms.inventory.InventoryRemote,store.denco.assembler.feature.wms.hunt.HuntRemote,store.denco.assembler.feature.wms.foundhere.FoundHereRemote)
          // Takes three remotes, each produced anew by its module method, over the cached
          // inventory, hunt and found-here repositories.
          return (T) new InventoryViewModel(singletonCImpl.inventoryRemote(), singletonCImpl.huntRemote(), singletonCImpl.foundHereRemote());

          case 14: // store.denco.assembler.feature.wms.kiz.KizCheckViewModel(store.denco.assembler.data.wms.KizRepository,store.denco.assembler.data.outbox.Outbox,android.content.Context)
          // KizRepository is cached at the root, so KizCheckViewModel and KizEntryViewModel in
          // case 15 share it.
          return (T) new KizCheckViewModel(singletonCImpl.kizRepositoryProvider.get(), singletonCImpl.outboxProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // store.denco.assembler.feature.wms.kiz.KizEntryViewModel(store.denco.assembler.data.wms.KizRepository)
          return (T) new KizEntryViewModel(singletonCImpl.kizRepositoryProvider.get());

          case 16: // store.denco.assembler.feature.login.LoginViewModel(store.denco.assembler.data.auth.AuthRepository,store.denco.assembler.data.store.EncryptedSecureStore,store.denco.assembler.data.store.LastSessionStore,android.content.Context,store.denco.assembler.core.AppCoroutineExceptionHandler)
          // LoginViewModel shares the EncryptedSecureStore and LastSessionStore singletons with
          // the rest of the graph, so values it writes there are what other consumers of those
          // stores see.
          return (T) new LoginViewModel(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), singletonCImpl.lastSessionStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.appCoroutineExceptionHandlerProvider.get());

          case 17: // store.denco.assembler.feature.marking.MarkingViewModel(android.content.Context,store.denco.assembler.data.net.api.MarkingApi)
          // MarkingApi comes from the shared OkHttp client and Json directly, not through any of
          // the Retrofit providers in this graph.
          return (T) new MarkingViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideMarkingApiProvider.get());

          case 18: // store.denco.assembler.feature.orders.OrdersViewModel(store.denco.assembler.data.orders.OrdersRepository,store.denco.assembler.core.AppCoroutineExceptionHandler,android.content.Context)
          return (T) new OrdersViewModel(singletonCImpl.ordersRepositoryProvider.get(), singletonCImpl.appCoroutineExceptionHandlerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // store.denco.assembler.ui.nav.OutboxStatusViewModel(store.denco.assembler.data.outbox.Outbox)
          // Takes the Outbox directly from the root provider; the same instance backs OutboxWorker
          // and the app injection.
          return (T) new OutboxStatusViewModel(singletonCImpl.outboxProvider.get());

          case 20: // store.denco.assembler.feature.picking.PickMpViewModel(store.denco.assembler.data.wms.WmsRepository)
          return (T) new PickMpViewModel(singletonCImpl.wmsRepositoryProvider.get());

          case 21: // store.denco.assembler.feature.picking.search.PickSearchViewModel(store.denco.assembler.data.wms.WmsRepository,androidx.lifecycle.SavedStateHandle,store.denco.assembler.data.offline.PickOpStore,store.denco.assembler.data.outbox.Outbox,android.content.Context)
          // The Outbox argument passes through OutboxModule.provideOptionalOutbox on every get;
          // the PickOpStore is the same singleton that AuthRepository and SettingsViewModel
          // receive.
          return (T) new PickSearchViewModel(singletonCImpl.wmsRepositoryProvider.get(), viewModelCImpl.savedStateHandle, singletonCImpl.pickOpStoreProvider.get(), singletonCImpl.optionalOutboxOutbox(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 22: // store.denco.assembler.feature.picking.PickingViewModel(store.denco.assembler.data.wms.WmsRepository,androidx.lifecycle.SavedStateHandle,store.denco.assembler.data.store.LastSessionStore,store.denco.assembler.data.store.EncryptedSecureStore,android.content.Context,store.denco.assembler.data.offline.PickOpStore,store.denco.assembler.data.outbox.Outbox)
          // Seven arguments: the handle from this component, and the rest root singletons or
          // values derived from them.
          return (T) new PickingViewModel(singletonCImpl.wmsRepositoryProvider.get(), viewModelCImpl.savedStateHandle, singletonCImpl.lastSessionStoreProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.pickOpStoreProvider.get(), singletonCImpl.optionalOutboxOutbox());

          case 23: // store.denco.assembler.feature.picking.place.PlaceCoachViewModel(store.denco.assembler.feature.picking.place.PlaceCoachFlags)
          // PlaceCoachFlags is cached at the root, so its first get also builds the UiFlagsApi
          // over the WMS Retrofit.
          return (T) new PlaceCoachViewModel(singletonCImpl.placeCoachFlagsProvider.get());

          case 24: // store.denco.assembler.feature.picking.place.PlaceContentsViewModel(store.denco.assembler.data.wms.WmsRepository,androidx.lifecycle.SavedStateHandle,android.content.Context,store.denco.assembler.data.outbox.Outbox,store.denco.assembler.data.store.EncryptedSecureStore)
          return (T) new PlaceContentsViewModel(singletonCImpl.wmsRepositoryProvider.get(), viewModelCImpl.savedStateHandle, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.optionalOutboxOutbox(), singletonCImpl.encryptedSecureStoreProvider.get());

          case 25: // store.denco.assembler.feature.print.PrintViewModel(store.denco.assembler.data.print.PrintRepository,store.denco.assembler.data.store.EncryptedSecureStore,android.content.Context)
          return (T) new PrintViewModel(singletonCImpl.printRepositoryProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 26: // store.denco.assembler.feature.wms.returns.PutawayCartViewModel(store.denco.assembler.feature.wms.returns.ReturnsRemote)
          // PutawayCartViewModel and ReturnsViewModel in case 31 each get a remote freshly
          // produced by returnsRemote() over one cached ReturnsRepository.
          return (T) new PutawayCartViewModel(singletonCImpl.returnsRemote());

          case 27: // store.denco.assembler.feature.wms.receive.ReceiveActionsViewModel(store.denco.assembler.data.wms.WmsRepository,android.content.Context)
          return (T) new ReceiveActionsViewModel(singletonCImpl.wmsRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 28: // store.denco.assembler.feature.wms.receive.ReceiveEntryViewModel(store.denco.assembler.data.wms.WmsRepository,android.content.Context,store.denco.assembler.feature.wms.receive.ReceiveSession)
          return (T) new ReceiveEntryViewModel(singletonCImpl.wmsRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.receiveSessionProvider.get());

          case 29: // store.denco.assembler.feature.wms.receive.ReceiveWorkViewModel(store.denco.assembler.data.wms.WmsRepository,store.denco.assembler.data.outbox.Outbox,store.denco.assembler.feature.wms.receive.ReceiveSession,store.denco.assembler.data.offline.StockShiftLog,store.denco.assembler.data.store.EncryptedSecureStore,store.denco.assembler.feature.wms.receive.OverScanApi,android.content.Context)
          // Needs the ReceiveSession shared with cases 7 and 28, the StockShiftLog shared with
          // case 46, and the OverScanApi over the WMS Retrofit.
          return (T) new ReceiveWorkViewModel(singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.outboxProvider.get(), singletonCImpl.receiveSessionProvider.get(), singletonCImpl.stockShiftLogProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), singletonCImpl.provideOverScanApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 30: // store.denco.assembler.feature.remark.RemarkViewModel(android.content.Context,store.denco.assembler.data.print.PrintRepository,store.denco.assembler.data.print.RemarkLabelRenderer,store.denco.assembler.data.store.EncryptedSecureStore)
          // RemarkLabelRenderer is a root singleton that in this graph only this view model
          // receives.
          return (T) new RemarkViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.printRepositoryProvider.get(), singletonCImpl.remarkLabelRendererProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get());

          case 31: // store.denco.assembler.feature.wms.returns.ReturnsViewModel(store.denco.assembler.feature.wms.returns.ReturnsRemote)
          return (T) new ReturnsViewModel(singletonCImpl.returnsRemote());

          case 32: // store.denco.assembler.feature.rozysk.RozyskViewModel(store.denco.assembler.feature.rozysk.RozyskRepository)
          return (T) new RozyskViewModel(singletonCImpl.rozyskRepositoryProvider.get());

          case 33: // store.denco.assembler.feature.scanhome.ScanHomeViewModel(android.content.Context,store.denco.assembler.data.store.EncryptedSecureStore,store.denco.assembler.data.scan.ScanRepository,store.denco.assembler.core.AppCoroutineExceptionHandler)
          // Uses the ScanRepository, whose ScanApi goes over the assembly relay Retrofit together
          // with the OrdersApi.
          return (T) new ScanHomeViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.encryptedSecureStoreProvider.get(), singletonCImpl.scanRepositoryProvider.get(), singletonCImpl.appCoroutineExceptionHandlerProvider.get());

          case 34: // store.denco.assembler.feature.inspector.ScanInspectorViewModel(store.denco.assembler.data.wms.WmsRepository,store.denco.assembler.data.wms.ScanLookupCache,androidx.lifecycle.SavedStateHandle,store.denco.assembler.data.outbox.Outbox,android.content.Context)
          // ScanLookupCache is a root singleton, so its contents outlive any one
          // ScanInspectorViewModel and are shared by every instance built here.
          return (T) new ScanInspectorViewModel(singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.scanLookupCacheProvider.get(), viewModelCImpl.savedStateHandle, singletonCImpl.optionalOutboxOutbox(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // store.denco.assembler.data.settings.SettingsViewModel(store.denco.assembler.data.settings.SettingsRepository,store.denco.assembler.data.store.EncryptedSecureStore,store.denco.assembler.data.offline.PickOpStore,store.denco.assembler.data.offline.zone.ZoneDownloader,android.content.Context)
          // Receives the same ZoneDownloader singleton that ZoneViewModel and the app's lazy
          // injection hold.
          return (T) new SettingsViewModel(singletonCImpl.settingsRepositoryProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), singletonCImpl.pickOpStoreProvider.get(), singletonCImpl.zoneDownloaderProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 36: // store.denco.assembler.feature.wms.SkuDetailRouteViewModel(store.denco.assembler.data.wms.WmsRepository,androidx.lifecycle.SavedStateHandle)
          return (T) new SkuDetailRouteViewModel(singletonCImpl.wmsRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 37: // store.denco.assembler.feature.wms.remove.StockRemoveViewModel(android.content.Context,store.denco.assembler.data.wms.WmsRepository,store.denco.assembler.data.outbox.Outbox)
          return (T) new StockRemoveViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.optionalOutboxOutbox());

          case 38: // store.denco.assembler.feature.supplies.SuppliesViewModel(store.denco.assembler.data.supplies.SuppliesRepository)
          return (T) new SuppliesViewModel(singletonCImpl.suppliesRepositoryProvider.get());

          case 39: // store.denco.assembler.feature.update.UpdateViewModel(android.content.Context,store.denco.assembler.data.update.UpdateRepository,store.denco.assembler.feature.update.AdaptiveApkInstaller)
          // AdaptiveApkInstaller is cached at the root and is also what UpdateWorker receives, so
          // both paths share one installer and one InstallSafeMomentGate.
          return (T) new UpdateViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.updateRepositoryProvider.get(), singletonCImpl.adaptiveApkInstallerProvider.get());

          case 40: // store.denco.assembler.feature.wms.WmsAwaitingPutawayViewModel(store.denco.assembler.data.wms.WmsRepository)
          return (T) new WmsAwaitingPutawayViewModel(singletonCImpl.wmsRepositoryProvider.get());

          case 41: // store.denco.assembler.feature.wms.WmsContainerContentViewModel(store.denco.assembler.data.wms.WmsRepository,android.content.Context,store.denco.assembler.data.outbox.Outbox)
          return (T) new WmsContainerContentViewModel(singletonCImpl.wmsRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.optionalOutboxOutbox());

          case 42: // store.denco.assembler.feature.wms.WmsContainersViewModel(store.denco.assembler.data.wms.WmsRepository,store.denco.assembler.data.print.PrintRepository,store.denco.assembler.data.store.EncryptedSecureStore,android.content.Context,store.denco.assembler.data.outbox.Outbox)
          return (T) new WmsContainersViewModel(singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.printRepositoryProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.optionalOutboxOutbox());

          case 43: // store.denco.assembler.feature.wms.WmsPendingViewModel(store.denco.assembler.data.outbox.Outbox)
          return (T) new WmsPendingViewModel(singletonCImpl.outboxProvider.get());

          case 44: // store.denco.assembler.feature.wms.WmsPutawayViewModel(store.denco.assembler.data.wms.WmsRepository,android.content.Context,store.denco.assembler.data.outbox.Outbox)
          return (T) new WmsPutawayViewModel(singletonCImpl.wmsRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.optionalOutboxOutbox());

          case 45: // store.denco.assembler.feature.wms.WmsReceivingViewModel(store.denco.assembler.data.wms.WmsRepository,android.content.Context,store.denco.assembler.data.outbox.Outbox)
          return (T) new WmsReceivingViewModel(singletonCImpl.wmsRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.optionalOutboxOutbox());

          case 46: // store.denco.assembler.feature.wms.WmsStockViewModel(android.content.Context,store.denco.assembler.data.wms.WmsRepository,store.denco.assembler.data.outbox.Outbox,store.denco.assembler.data.offline.StockShiftLog,store.denco.assembler.data.store.LastSessionStore,store.denco.assembler.data.store.EncryptedSecureStore,androidx.lifecycle.SavedStateHandle)
          // The only view model built here with both LastSessionStore and StockShiftLog, alongside
          // the SavedStateHandle of this component.
          return (T) new WmsStockViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.outboxProvider.get(), singletonCImpl.stockShiftLogProvider.get(), singletonCImpl.lastSessionStoreProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), viewModelCImpl.savedStateHandle);

          case 47: // store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel(store.denco.assembler.data.wms.WmsRepository,store.denco.assembler.data.outbox.Outbox,androidx.lifecycle.SavedStateHandle,android.content.Context)
          return (T) new WmsStocktakeViewModel(singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.outboxProvider.get(), viewModelCImpl.savedStateHandle, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 48: // store.denco.assembler.feature.zone.ZoneViewModel(store.denco.assembler.data.offline.zone.ZoneStore,store.denco.assembler.data.offline.zone.ZoneDownloader,android.content.Context)
          // Shares ZoneStore with WmsRepository, RozyskRepository, AuthRepository and the app
          // itself, all through one cached instance.
          return (T) new ZoneViewModel(singletonCImpl.zoneStoreProvider.get(), singletonCImpl.zoneDownloaderProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // An id outside 0 to 48 reaches this and throws AssertionError on the first get, not
          // when the provider is created.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Retained-activity component; its own binding is a cached ActivityRetainedLifecycle, and it
   * creates the activity builders and, through them, the view model builders.
   */
  private static final class ActivityRetainedCImpl extends AssemblerApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Assigned once in initialize and wrapped in DoubleCheck, so each retained component hands out
     * a single lifecycle object however often it is asked.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // Runs during construction so the lifecycle provider is ready before any caller can reach
      // getActivityRetainedLifecycle.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case in this component's SwitchingProvider; DoubleCheck ensures the
      // lifecycle is created at most once per retained component.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every activity built from here shares this retained component, which is also the parent
      // passed to each ViewModelCBuilder the activity creates.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle through the Hilt lifecycle module; later calls return
      // it unchanged.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * A one-case dispatcher; keeping the same id scheme as the other components lets more
     * retained-scope bindings be added as further cases.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // Delegates entirely to the Hilt managers module factory; nothing from the root is
          // needed to make the lifecycle.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 throws AssertionError on get.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component: it holds only the root and declares no bindings or injection methods of its
   * own.
   */
  private static final class ServiceCImpl extends AssemblerApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Root component holding every shared binding. Each provider field is created in one of four
   * initialize methods; all but the two worker factories and the OkHttp client delegate are
   * DoubleCheck-wrapped, so each such object is built on first get and then reused for the
   * process.
   */
  private static final class SingletonCImpl extends AssemblerApp_HiltComponents.SingletonC {
    /**
     * The module through which every Context-taking binding obtains the application Context, both
     * here and in the child components' SwitchingProviders.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference passed into every root SwitchingProvider so cases can reach sibling providers
     * at get time.
     */
    private final SingletonCImpl singletonCImpl = this;

    private Provider<OutboxDatabase> provideOutboxDatabaseProvider;

    private Provider<Json> provideJsonProvider;

    private Provider<Outbox> outboxProvider;

    private Provider<EncryptedSecureStore> encryptedSecureStoreProvider;

    /**
     * Holds the DelegateFactory placeholder rather than the cached client itself; its delegate is
     * attached in initialize, and any get before that would fail.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    /**
     * The Retrofit built from the shared client for AuthApi; it is one of four Retrofit objects
     * here that share that client and the same Json.
     */
    private Provider<Retrofit> provideAuthRetrofitProvider;

    private Provider<AuthApi> provideAuthApiProvider;

    /**
     * The cached authenticator passed into the shared OkHttp client; it receives the AuthApi
     * provider rather than an AuthApi instance.
     */
    private Provider<TokenAuthenticator> tokenAuthenticatorProvider;

    /**
     * The Retrofit behind most feature APIs: WmsApi, WmsAssemblyApi, Rozysk, Kiz, Boxes, Crash,
     * ClientStocktake, Driver, FoundHere, Hunt, Inventory, UiFlags, Returns and OverScan all
     * derive from it.
     */
    private Provider<Retrofit> provideWmsRetrofitProvider;

    private Provider<WmsApi> provideWmsApiProvider;

    private Provider<WmsAssemblyApi> provideWmsAssemblyApiProvider;

    private Provider<ZoneStore> zoneStoreProvider;

    private Provider<WmsRepository> wmsRepositoryProvider;

    private Provider<RozyskApi> provideRozyskApiProvider;

    private Provider<RozyskRepository> rozyskRepositoryProvider;

    private Provider<KizApi> provideKizApiProvider;

    private Provider<KizRepository> kizRepositoryProvider;

    private Provider<BoxesApi> provideBoxesApiProvider;

    private Provider<BoxesRepository> boxesRepositoryProvider;

    private Provider<OutboxSender> outboxSenderProvider;

    private Provider<CrashUploader> crashUploaderProvider;

    private Provider<CrashLogger> crashLoggerProvider;

    private Provider<CrashApi> provideCrashApiProvider;

    /**
     * Wrapped in SingleCheck, not DoubleCheck: the factory is cached without locking, and it
     * fetches its dependencies only when a worker is created.
     */
    private Provider<OutboxWorker_AssistedFactory> outboxWorker_AssistedFactoryProvider;

    /**
     * A second OkHttp client built with no arguments from this graph, so neither AuthInterceptor
     * nor TokenAuthenticator is handed to it; only the public Retrofit and PublicUpdateApi use it.
     */
    private Provider<OkHttpClient> providePublicOkHttpClientProvider;

    private Provider<Retrofit> providePublicRetrofitProvider;

    private Provider<PublicUpdateApi> providePublicUpdateApiProvider;

    private Provider<UpdateRepository> updateRepositoryProvider;

    private Provider<ApkInstaller> apkInstallerProvider;

    private Provider<InstallSafeMomentGate> installSafeMomentGateProvider;

    private Provider<AdaptiveApkInstaller> adaptiveApkInstallerProvider;

    private Provider<UpdateWorker_AssistedFactory> updateWorker_AssistedFactoryProvider;

    private Provider<OutboxImport> outboxImportProvider;

    private Provider<ZoneDownloader> zoneDownloaderProvider;

    /**
     * Retrofit for AssemblyApi, PrintApi, SuppliesApi, BalanceApi and BarcodeApi, built from the
     * same authenticated client and Json as the other three.
     */
    private Provider<Retrofit> provideCanonRetrofitProvider;

    private Provider<AssemblyApi> provideAssemblyApiProvider;

    private Provider<AssemblyRepository> assemblyRepositoryProvider;

    /**
     * Retrofit for OrdersApi and ScanApi, again over the shared authenticated client.
     */
    private Provider<Retrofit> provideAssemblyRelayRetrofitProvider;

    private Provider<OrdersApi> provideOrdersApiProvider;

    private Provider<OrdersRepository> ordersRepositoryProvider;

    private Provider<CrptRepository> crptRepositoryProvider;

    private Provider<PrintApi> providePrintApiProvider;

    private Provider<PrintRepository> printRepositoryProvider;

    private Provider<SuppliesApi> provideSuppliesApiProvider;

    private Provider<SuppliesRepository> suppliesRepositoryProvider;

    private Provider<PackerSessionStats> packerSessionStatsProvider;

    /**
     * Built from the client and Json directly rather than from one of the Retrofit providers, so
     * it shares the client's interceptor and authenticator but no Retrofit instance.
     */
    private Provider<MarkingApi> provideMarkingApiProvider;

    private Provider<AppCoroutineExceptionHandler> appCoroutineExceptionHandlerProvider;

    private Provider<BalanceApi> provideBalanceApiProvider;

    private Provider<BalanceRepository> balanceRepositoryProvider;

    private Provider<BarcodeApi> provideBarcodeApiProvider;

    private Provider<BarcodeRepository> barcodeRepositoryProvider;

    private Provider<StocktakeRemote> provideStocktakeRemoteProvider;

    private Provider<ClientStocktakeRepository> clientStocktakeRepositoryProvider;

    private Provider<ClientStocktakeApi> provideClientStocktakeApiProvider;

    private Provider<StocktakeDevice> provideStocktakeDeviceProvider;

    private Provider<AndroidStocktakeDevice> androidStocktakeDeviceProvider;

    /**
     * No-argument singleton shared by ContainerCardViewModel, ReceiveEntryViewModel and
     * ReceiveWorkViewModel, so receive state lives as long as the root.
     */
    private Provider<ReceiveSession> receiveSessionProvider;

    private Provider<DriverRepository> driverRepositoryProvider;

    private Provider<DriverApi> provideDriverApiProvider;

    private Provider<FoundHereRepository> foundHereRepositoryProvider;

    private Provider<FoundHereApi> provideFoundHereApiProvider;

    private Provider<HuntRepository> huntRepositoryProvider;

    private Provider<HuntApi> provideHuntApiProvider;

    private Provider<InventoryRepository> inventoryRepositoryProvider;

    private Provider<InventoryApi> provideInventoryApiProvider;

    private Provider<AuthRepository> authRepositoryProvider;

    private Provider<PickOpStore> pickOpStoreProvider;

    private Provider<LastSessionStore> lastSessionStoreProvider;

    private Provider<PlaceCoachFlags> placeCoachFlagsProvider;

    private Provider<UiFlagsApi> provideUiFlagsApiProvider;

    private Provider<ReturnsRepository> returnsRepositoryProvider;

    private Provider<ReturnsApi> provideReturnsApiProvider;

    private Provider<StockShiftLog> stockShiftLogProvider;

    private Provider<OverScanApi> provideOverScanApiProvider;

    private Provider<RemarkLabelRenderer> remarkLabelRendererProvider;

    private Provider<ScanApi> provideScanApiProvider;

    private Provider<ScanRepository> scanRepositoryProvider;

    /**
     * No-argument singleton whose only consumer in this graph is ScanInspectorViewModel.
     */
    private Provider<ScanLookupCache> scanLookupCacheProvider;

    private Provider<SettingsRepository> settingsRepositoryProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // The four initializers only assign providers and never call get, so no dependency is built
      // during construction. Their order matters only for the OkHttp delegate, which must be
      // attached before anything asks for the client.
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Ids are keys into the switch below, not a build order; for example Outbox takes id 1 yet
      // is assigned after ids 2 and 3, which is harmless because providers read sibling fields
      // only when get runs.
      this.provideOutboxDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<OutboxDatabase>(singletonCImpl, 2));
      this.provideJsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 3));
      this.outboxProvider = DoubleCheck.provider(new SwitchingProvider<Outbox>(singletonCImpl, 1));
      this.encryptedSecureStoreProvider = DoubleCheck.provider(new SwitchingProvider<EncryptedSecureStore>(singletonCImpl, 9));
      // The OkHttp client and the token authenticator depend on each other, so the client is bound late.
      this.provideOkHttpClientProvider = new DelegateFactory<>();
      // These three are assigned while the client field is still an unset placeholder; they only
      // hold references until get, so by the time any of them runs, the delegate below has been
      // attached.
      this.provideAuthRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 12));
      this.provideAuthApiProvider = DoubleCheck.provider(new SwitchingProvider<AuthApi>(singletonCImpl, 11));
      this.tokenAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<TokenAuthenticator>(singletonCImpl, 10));
      // Attaches the real client provider. Tracing a first WmsApi get: case 6 asks for the WMS
      // Retrofit (7), which asks this delegate, reaching case 8; that builds an AuthInterceptor
      // over the secure store (9) and the TokenAuthenticator (10), which only stores the AuthApi
      // provider, so the client completes and is cached.
      DelegateFactory.setDelegate(provideOkHttpClientProvider, DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 8)));
      this.provideWmsRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 7));
      this.provideWmsApiProvider = DoubleCheck.provider(new SwitchingProvider<WmsApi>(singletonCImpl, 6));
      this.provideWmsAssemblyApiProvider = DoubleCheck.provider(new SwitchingProvider<WmsAssemblyApi>(singletonCImpl, 13));
      this.zoneStoreProvider = DoubleCheck.provider(new SwitchingProvider<ZoneStore>(singletonCImpl, 14));
      // WmsRepository is the most shared object here: OutboxSender, ZoneDownloader, the stocktake,
      // driver, found-here, hunt, inventory and returns repositories, and many view models all
      // receive this one instance.
      this.wmsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WmsRepository>(singletonCImpl, 5));
      this.provideRozyskApiProvider = DoubleCheck.provider(new SwitchingProvider<RozyskApi>(singletonCImpl, 16));
      this.rozyskRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RozyskRepository>(singletonCImpl, 15));
      this.provideKizApiProvider = DoubleCheck.provider(new SwitchingProvider<KizApi>(singletonCImpl, 18));
      this.kizRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<KizRepository>(singletonCImpl, 17));
      this.provideBoxesApiProvider = DoubleCheck.provider(new SwitchingProvider<BoxesApi>(singletonCImpl, 20));
      this.boxesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BoxesRepository>(singletonCImpl, 19));
      // OutboxSender depends on WmsRepository, Rozysk, Kiz and Boxes repositories and the Outbox,
      // so its first get builds the whole authenticated network stack.
      this.outboxSenderProvider = DoubleCheck.provider(new SwitchingProvider<OutboxSender>(singletonCImpl, 4));
      this.crashLoggerProvider = DoubleCheck.provider(new SwitchingProvider<CrashLogger>(singletonCImpl, 22));
      this.provideCrashApiProvider = DoubleCheck.provider(new SwitchingProvider<CrashApi>(singletonCImpl, 23));
      this.crashUploaderProvider = DoubleCheck.provider(new SwitchingProvider<CrashUploader>(singletonCImpl, 21));
      // SingleCheck caches without a lock: concurrent first gets may each build a factory before
      // one is kept, which only produces an extra object with no state.
      this.outboxWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<OutboxWorker_AssistedFactory>(singletonCImpl, 0));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // Start of the update chain: public client, public Retrofit, PublicUpdateApi and
      // UpdateRepository, none of which touches the authenticated client.
      this.providePublicOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 28));
      this.providePublicRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 27));
      this.providePublicUpdateApiProvider = DoubleCheck.provider(new SwitchingProvider<PublicUpdateApi>(singletonCImpl, 26));
      this.updateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UpdateRepository>(singletonCImpl, 25));
      this.apkInstallerProvider = DoubleCheck.provider(new SwitchingProvider<ApkInstaller>(singletonCImpl, 30));
      this.installSafeMomentGateProvider = DoubleCheck.provider(new SwitchingProvider<InstallSafeMomentGate>(singletonCImpl, 31));
      // The installer combines ApkInstaller and InstallSafeMomentGate; because all three are
      // cached, the worker and UpdateViewModel work against the same gate.
      this.adaptiveApkInstallerProvider = DoubleCheck.provider(new SwitchingProvider<AdaptiveApkInstaller>(singletonCImpl, 29));
      // Second worker factory, also SingleCheck-cached; the map built in
      // mapOfStringAndProviderOfWorkerAssistedFactoryOfBuilder holds this provider, not a built
      // factory.
      this.updateWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<UpdateWorker_AssistedFactory>(singletonCImpl, 24));
      // OutboxImport reads the same OutboxDatabase as Outbox through outboxDao(), so both operate
      // on one database.
      this.outboxImportProvider = DoubleCheck.provider(new SwitchingProvider<OutboxImport>(singletonCImpl, 32));
      this.zoneDownloaderProvider = DoubleCheck.provider(new SwitchingProvider<ZoneDownloader>(singletonCImpl, 33));
      // Each API and repository pair is listed with the Retrofit it needs, but any order works
      // since nothing is resolved until get.
      this.provideCanonRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 36));
      this.provideAssemblyApiProvider = DoubleCheck.provider(new SwitchingProvider<AssemblyApi>(singletonCImpl, 35));
      this.assemblyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AssemblyRepository>(singletonCImpl, 34));
      this.provideAssemblyRelayRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 39));
      this.provideOrdersApiProvider = DoubleCheck.provider(new SwitchingProvider<OrdersApi>(singletonCImpl, 38));
      this.ordersRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<OrdersRepository>(singletonCImpl, 37));
      this.crptRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CrptRepository>(singletonCImpl, 40));
      this.providePrintApiProvider = DoubleCheck.provider(new SwitchingProvider<PrintApi>(singletonCImpl, 42));
      this.printRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PrintRepository>(singletonCImpl, 41));
      this.provideSuppliesApiProvider = DoubleCheck.provider(new SwitchingProvider<SuppliesApi>(singletonCImpl, 44));
      this.suppliesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SuppliesRepository>(singletonCImpl, 43));
      // No-argument singleton; AssemblyViewModel is its only consumer here, so counters it holds
      // survive across view model instances for the life of the process.
      this.packerSessionStatsProvider = DoubleCheck.provider(new SwitchingProvider<PackerSessionStats>(singletonCImpl, 45));
      this.provideMarkingApiProvider = DoubleCheck.provider(new SwitchingProvider<MarkingApi>(singletonCImpl, 46));
      // Built from CrashLogger, which the app also receives, so coroutine failures handled here
      // and crashes logged by the app go through one logger.
      this.appCoroutineExceptionHandlerProvider = DoubleCheck.provider(new SwitchingProvider<AppCoroutineExceptionHandler>(singletonCImpl, 47));
      this.provideBalanceApiProvider = DoubleCheck.provider(new SwitchingProvider<BalanceApi>(singletonCImpl, 49));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.balanceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BalanceRepository>(singletonCImpl, 48));
      this.provideBarcodeApiProvider = DoubleCheck.provider(new SwitchingProvider<BarcodeApi>(singletonCImpl, 51));
      this.barcodeRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BarcodeRepository>(singletonCImpl, 50));
      this.provideClientStocktakeApiProvider = DoubleCheck.provider(new SwitchingProvider<ClientStocktakeApi>(singletonCImpl, 54));
      this.clientStocktakeRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ClientStocktakeRepository>(singletonCImpl, 53));
      // The stocktake remote wraps the cached ClientStocktakeRepository through the module, and
      // because the remote is itself DoubleCheck-cached, unlike the driver or hunt remotes, every
      // consumer shares one instance.
      this.provideStocktakeRemoteProvider = DoubleCheck.provider(new SwitchingProvider<StocktakeRemote>(singletonCImpl, 52));
      this.androidStocktakeDeviceProvider = DoubleCheck.provider(new SwitchingProvider<AndroidStocktakeDevice>(singletonCImpl, 56));
      // StocktakeDevice is bound to the AndroidStocktakeDevice singleton through the module, so
      // both providers end up backed by one device object.
      this.provideStocktakeDeviceProvider = DoubleCheck.provider(new SwitchingProvider<StocktakeDevice>(singletonCImpl, 55));
      this.receiveSessionProvider = DoubleCheck.provider(new SwitchingProvider<ReceiveSession>(singletonCImpl, 57));
      this.provideDriverApiProvider = DoubleCheck.provider(new SwitchingProvider<DriverApi>(singletonCImpl, 59));
      this.driverRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DriverRepository>(singletonCImpl, 58));
      this.provideFoundHereApiProvider = DoubleCheck.provider(new SwitchingProvider<FoundHereApi>(singletonCImpl, 61));
      this.foundHereRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FoundHereRepository>(singletonCImpl, 60));
      this.provideHuntApiProvider = DoubleCheck.provider(new SwitchingProvider<HuntApi>(singletonCImpl, 63));
      this.huntRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<HuntRepository>(singletonCImpl, 62));
      this.provideInventoryApiProvider = DoubleCheck.provider(new SwitchingProvider<InventoryApi>(singletonCImpl, 65));
      this.inventoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<InventoryRepository>(singletonCImpl, 64));
      this.pickOpStoreProvider = DoubleCheck.provider(new SwitchingProvider<PickOpStore>(singletonCImpl, 67));
      // AuthRepository needs PickOpStore and ZoneStore in addition to AuthApi and the secure
      // store; all are root singletons also visible to other features.
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 66));
      this.lastSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<LastSessionStore>(singletonCImpl, 68));
      this.provideUiFlagsApiProvider = DoubleCheck.provider(new SwitchingProvider<UiFlagsApi>(singletonCImpl, 70));
      // PlaceCoachFlags needs the UiFlagsApi over the WMS Retrofit, so its first get pulls in the
      // authenticated client if nothing has yet.
      this.placeCoachFlagsProvider = DoubleCheck.provider(new SwitchingProvider<PlaceCoachFlags>(singletonCImpl, 69));
      this.provideReturnsApiProvider = DoubleCheck.provider(new SwitchingProvider<ReturnsApi>(singletonCImpl, 72));
      this.returnsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ReturnsRepository>(singletonCImpl, 71));
      // StockShiftLog is built from the Context and Json; ReceiveWorkViewModel and
      // WmsStockViewModel share this one instance.
      this.stockShiftLogProvider = DoubleCheck.provider(new SwitchingProvider<StockShiftLog>(singletonCImpl, 73));
    }

    @SuppressWarnings("unchecked")
    private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
      // Last batch of providers, ids 74 to 79; ids 0 to 79 each appear once across the four
      // initializers.
      this.provideOverScanApiProvider = DoubleCheck.provider(new SwitchingProvider<OverScanApi>(singletonCImpl, 74));
      this.remarkLabelRendererProvider = DoubleCheck.provider(new SwitchingProvider<RemarkLabelRenderer>(singletonCImpl, 75));
      this.provideScanApiProvider = DoubleCheck.provider(new SwitchingProvider<ScanApi>(singletonCImpl, 77));
      this.scanRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ScanRepository>(singletonCImpl, 76));
      this.scanLookupCacheProvider = DoubleCheck.provider(new SwitchingProvider<ScanLookupCache>(singletonCImpl, 78));
      this.settingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SettingsRepository>(singletonCImpl, 79));
    }

    @Override
    public void injectAssemblerApp(AssemblerApp assemblerApp) {
      // Public injection entry point; injectAssemblerApp2 does the field assignments.
      injectAssemblerApp2(assemblerApp);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Empty because no binding in this graph contributes a value to this set.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call starts a new retained component builder; the root is shared, but each built
      // retained component has its own lifecycle.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Services get a builder holding only the root.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public ZoneStore zoneStore() {
      // Exposes the cached ZoneStore to callers holding the root component, the same instance
      // WmsRepository and the app receive.
      return zoneStoreProvider.get();
    }

    private OutboxDao outboxDao() {
      // Not cached: each call invokes the module method again on the one cached OutboxDatabase, so
      // Outbox and OutboxImport may hold different DAO objects over the same database.
      return OutboxModule_ProvideOutboxDaoFactory.provideOutboxDao(provideOutboxDatabaseProvider.get());
    }

    private AuthInterceptor authInterceptor() {
      // Makes a new interceptor per call, but the only caller is the OkHttp client case, which
      // runs once under DoubleCheck, so in practice one interceptor exists.
      return new AuthInterceptor(encryptedSecureStoreProvider.get());
    }

    private Outbox optionalOutboxOutbox() {
      // Passes the cached Outbox through OutboxModule.provideOptionalOutbox on every call; nothing
      // here caches the result.
      return OutboxModule.INSTANCE.provideOptionalOutbox(outboxProvider.get());
    }

    @SuppressWarnings("unchecked")
    private Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOfBuilder(
        ) {
      // Keys are full worker class names, matched against the class name WorkManager asks for; a
      // worker class renamed or moved without updating its key will not be found in this map.
      return MapBuilder.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>newMapBuilder(2).put("store.denco.assembler.data.outbox.OutboxWorker", ((javax.inject.Provider) outboxWorker_AssistedFactoryProvider)).put("store.denco.assembler.data.update.UpdateWorker", ((javax.inject.Provider) updateWorker_AssistedFactoryProvider)).build();
    }

    private Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      // Thin pass-through; each call builds a new two-entry map.
      return mapOfStringAndProviderOfWorkerAssistedFactoryOfBuilder();
    }

    private HiltWorkerFactory hiltWorkerFactory() {
      // A new HiltWorkerFactory per call; the app receives the one made during
      // injectAssemblerApp2, and the worker factories inside stay lazy until a worker is
      // requested.
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    private DriverRemote driverRemote() {
      // Not cached: each call asks the module for a DriverRemote over the one cached
      // DriverRepository.
      return DriverModule_ProvideDriverRemoteFactory.provideDriverRemote(driverRepositoryProvider.get());
    }

    private FoundHereRemote foundHereRemote() {
      // Called by FoundConfirmViewModel, FoundHereViewModel and InventoryViewModel; each gets a
      // freshly produced remote over the shared repository.
      return FoundHereModule_ProvideFoundHereRemoteFactory.provideFoundHereRemote(foundHereRepositoryProvider.get());
    }

    private HuntRemote huntRemote() {
      // Used by HuntViewModel and InventoryViewModel; the HuntRepository underneath is shared.
      return HuntModule_ProvideHuntRemoteFactory.provideHuntRemote(huntRepositoryProvider.get());
    }

    private InventoryRemote inventoryRemote() {
      // Only InventoryViewModel uses this; the repository is cached, the remote is not.
      return InventoryModule_ProvideInventoryRemoteFactory.provideInventoryRemote(inventoryRepositoryProvider.get());
    }

    private ReturnsRemote returnsRemote() {
      // PutawayCartViewModel and ReturnsViewModel each receive their own remote from this call.
      return ReturnsModule_ProvideReturnsRemoteFactory.provideReturnsRemote(returnsRepositoryProvider.get());
    }

    private AssemblerApp injectAssemblerApp2(AssemblerApp instance) {
      // Eager fields here resolve Outbox, OutboxImport, ZoneStore and CrashLogger, which need the
      // database, Json and Context but no HTTP client; the worker factory holds only providers.
      AssemblerApp_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      AssemblerApp_MembersInjector.injectCrashLogger(instance, crashLoggerProvider.get());
      AssemblerApp_MembersInjector.injectOutbox(instance, outboxProvider.get());
      AssemblerApp_MembersInjector.injectOutboxImport(instance, outboxImportProvider.get());
      AssemblerApp_MembersInjector.injectZoneStore(instance, zoneStoreProvider.get());
      // Wrapped in a Lazy because ZoneDownloader needs WmsRepository and so the authenticated
      // network stack; nothing of that is built until the app first calls get on it, and the value
      // is then the cached singleton.
      AssemblerApp_MembersInjector.injectZoneDownloader(instance, DoubleCheck.lazy(zoneDownloaderProvider));
      // Deferred for the same reason as the downloader: RozyskRepository pulls in the WMS
      // Retrofit, the shared client and the optional outbox.
      AssemblerApp_MembersInjector.injectRozysk(instance, DoubleCheck.lazy(rozyskRepositoryProvider));
      return instance;
    }

    /**
     * Root dispatcher with ids 0 to 79. Cases fetch other bindings through singletonCImpl fields
     * at get time, which is why assignment order in the initializers does not matter.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case is reached through a caching wrapper, so each switch branch normally runs
        // once per root; the two worker factory cases are the exception, being SingleCheck-cached.
        switch (id) {
          case 0: // store.denco.assembler.data.outbox.OutboxWorker_AssistedFactory
          // The factory holds no dependencies itself; each create call fetches Outbox,
          // OutboxSender and CrashUploader from the root, so every worker shares those singletons.
          return (T) new OutboxWorker_AssistedFactory() {
            @Override
            public OutboxWorker create(Context appContext, WorkerParameters params) {
              return new OutboxWorker(appContext, params, singletonCImpl.outboxProvider.get(), singletonCImpl.outboxSenderProvider.get(), singletonCImpl.crashUploaderProvider.get());
            }
          };

          case 1: // store.denco.assembler.data.outbox.Outbox
          // Outbox gets a DAO made fresh by outboxDao() and the cached Json; since Outbox itself
          // is cached, this runs once.
          return (T) new Outbox(singletonCImpl.outboxDao(), singletonCImpl.provideJsonProvider.get());

          case 2: // store.denco.assembler.data.outbox.OutboxDatabase
          // The database is built from the application Context only; caching it once matters
          // because both Outbox and OutboxImport read it.
          return (T) OutboxModule_ProvideOutboxDatabaseFactory.provideOutboxDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // kotlinx.serialization.json.Json
          // The one Json used by every Retrofit, the MarkingApi, Outbox, OutboxImport and
          // StockShiftLog, so serialization settings stay consistent across them.
          return (T) NetworkModule_ProvideJsonFactory.provideJson();

          case 4: // store.denco.assembler.data.outbox.OutboxSender
          return (T) new OutboxSender(singletonCImpl.wmsRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.rozyskRepositoryProvider.get(), singletonCImpl.kizRepositoryProvider.get(), singletonCImpl.boxesRepositoryProvider.get(), singletonCImpl.outboxProvider.get());

          case 5: // store.denco.assembler.data.wms.WmsRepository
          return (T) new WmsRepository(singletonCImpl.provideWmsApiProvider.get(), singletonCImpl.provideWmsAssemblyApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.zoneStoreProvider.get());

          case 6: // store.denco.assembler.data.net.api.WmsApi
          return (T) NetworkModule_ProvideWmsApiFactory.provideWmsApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 7: // retrofit2.Retrofit
          return (T) NetworkModule_ProvideWmsRetrofitFactory.provideWmsRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 8: // okhttp3.OkHttpClient
          // The authenticated client combines a new AuthInterceptor over the secure store with the
          // cached TokenAuthenticator; every Retrofit here except the public one, plus MarkingApi,
          // uses this client.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.authInterceptor(), singletonCImpl.tokenAuthenticatorProvider.get());

          case 9: // store.denco.assembler.data.store.EncryptedSecureStore
          return (T) new EncryptedSecureStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // store.denco.assembler.data.net.TokenAuthenticator
          // Receives the AuthApi provider field itself instead of calling get, so constructing the
          // authenticator does not require the AuthApi, its Retrofit or this client to exist yet.
          return (T) new TokenAuthenticator(singletonCImpl.encryptedSecureStoreProvider.get(), singletonCImpl.provideAuthApiProvider);

          case 11: // store.denco.assembler.data.net.api.AuthApi
          return (T) NetworkModule_ProvideAuthApiFactory.provideAuthApi(singletonCImpl.provideAuthRetrofitProvider.get());

          case 12: // retrofit2.Retrofit
          // The Retrofit for AuthApi goes through the same client that holds the
          // TokenAuthenticator, so auth calls share the interceptor and authenticator the client
          // was built with.
          return (T) NetworkModule_ProvideAuthRetrofitFactory.provideAuthRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 13: // store.denco.assembler.data.net.api.WmsAssemblyApi
          return (T) NetworkModule_ProvideWmsAssemblyApiFactory.provideWmsAssemblyApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 14: // store.denco.assembler.data.offline.zone.ZoneStore
          return (T) new ZoneStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // store.denco.assembler.feature.rozysk.RozyskRepository
          // RozyskRepository gets its Outbox through optionalOutboxOutbox while sharing ZoneStore
          // with WmsRepository.
          return (T) new RozyskRepository(singletonCImpl.provideRozyskApiProvider.get(), singletonCImpl.zoneStoreProvider.get(), singletonCImpl.optionalOutboxOutbox());

          case 16: // store.denco.assembler.feature.rozysk.RozyskApi
          return (T) RozyskModule_ProvideRozyskApiFactory.provideRozyskApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 17: // store.denco.assembler.data.wms.KizRepository
          return (T) new KizRepository(singletonCImpl.provideKizApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // store.denco.assembler.data.wms.KizApi
          return (T) KizModule_ProvideKizApiFactory.provideKizApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 19: // store.denco.assembler.data.wms.BoxesRepository
          return (T) new BoxesRepository(singletonCImpl.provideBoxesApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // store.denco.assembler.data.wms.BoxesApi
          return (T) BoxesModule_ProvideBoxesApiFactory.provideBoxesApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 21: // store.denco.assembler.data.crash.CrashUploader
          // The first CrashUploader get builds CrashApi over the WMS Retrofit and so the
          // authenticated client.
          return (T) new CrashUploader(singletonCImpl.crashLoggerProvider.get(), singletonCImpl.provideCrashApiProvider.get());

          case 22: // store.denco.assembler.core.CrashLogger
          return (T) new CrashLogger(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // store.denco.assembler.data.net.api.CrashApi
          return (T) NetworkModule_ProvideCrashApiFactory.provideCrashApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 24: // store.denco.assembler.data.update.UpdateWorker_AssistedFactory
          // Like the outbox worker factory, dependencies are fetched per create call from the
          // cached update repository and installer.
          return (T) new UpdateWorker_AssistedFactory() {
            @Override
            public UpdateWorker create(Context appContext, WorkerParameters params) {
              return new UpdateWorker(appContext, params, singletonCImpl.updateRepositoryProvider.get(), singletonCImpl.adaptiveApkInstallerProvider.get());
            }
          };

          case 25: // store.denco.assembler.data.update.UpdateRepository
          return (T) new UpdateRepository(singletonCImpl.providePublicUpdateApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 26: // store.denco.assembler.data.net.api.PublicUpdateApi
          return (T) NetworkModule_ProvidePublicUpdateApiFactory.providePublicUpdateApi(singletonCImpl.providePublicRetrofitProvider.get());

          case 27: // retrofit2.Retrofit
          return (T) NetworkModule_ProvidePublicRetrofitFactory.providePublicRetrofit(singletonCImpl.providePublicOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 28: // okhttp3.OkHttpClient
          // Takes no arguments from this graph, so nothing here hands it the token machinery given
          // to the other client.
          return (T) NetworkModule_ProvidePublicOkHttpClientFactory.providePublicOkHttpClient();

          case 29: // store.denco.assembler.feature.update.AdaptiveApkInstaller
          return (T) new AdaptiveApkInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.apkInstallerProvider.get(), singletonCImpl.installSafeMomentGateProvider.get());

          case 30: // store.denco.assembler.feature.update.ApkInstaller
          return (T) new ApkInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // store.denco.assembler.feature.update.InstallSafeMomentGate
          // No dependencies; caching makes it a single gate shared through AdaptiveApkInstaller by
          // the update worker and UpdateViewModel.
          return (T) new InstallSafeMomentGate();

          case 32: // store.denco.assembler.data.outbox.OutboxImport
          // Uses a DAO over the same cached database as Outbox, plus the Context and the shared
          // Json.
          return (T) new OutboxImport(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.outboxDao(), singletonCImpl.provideJsonProvider.get());

          case 33: // store.denco.assembler.data.offline.zone.ZoneDownloader
          // Depends on WmsRepository and ZoneStore, which is why the app receives it only as a
          // Lazy.
          return (T) new ZoneDownloader(singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.zoneStoreProvider.get());

          case 34: // store.denco.assembler.data.assembly.AssemblyRepository
          return (T) new AssemblyRepository(singletonCImpl.provideAssemblyApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // store.denco.assembler.data.net.api.AssemblyApi
          return (T) NetworkModule_ProvideAssemblyApiFactory.provideAssemblyApi(singletonCImpl.provideCanonRetrofitProvider.get());

          case 36: // retrofit2.Retrofit
          return (T) NetworkModule_ProvideCanonRetrofitFactory.provideCanonRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 37: // store.denco.assembler.data.orders.OrdersRepository
          // OrdersRepository combines the OrdersApi over the relay Retrofit with WmsAssemblyApi
          // over the WMS Retrofit, so its first get builds both.
          return (T) new OrdersRepository(singletonCImpl.provideOrdersApiProvider.get(), singletonCImpl.provideWmsAssemblyApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 38: // store.denco.assembler.data.net.api.OrdersApi
          return (T) NetworkModule_ProvideOrdersApiFactory.provideOrdersApi(singletonCImpl.provideAssemblyRelayRetrofitProvider.get());

          case 39: // retrofit2.Retrofit
          return (T) NetworkModule_ProvideAssemblyRelayRetrofitFactory.provideAssemblyRelayRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 40: // store.denco.assembler.data.crpt.CrptRepository
          // CrptRepository reuses the same cached OrdersApi instead of building one of its own.
          return (T) new CrptRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOrdersApiProvider.get());

          case 41: // store.denco.assembler.data.print.PrintRepository
          return (T) new PrintRepository(singletonCImpl.providePrintApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 42: // store.denco.assembler.data.net.api.PrintApi
          return (T) NetworkModule_ProvidePrintApiFactory.providePrintApi(singletonCImpl.provideCanonRetrofitProvider.get());

          case 43: // store.denco.assembler.data.supplies.SuppliesRepository
          return (T) new SuppliesRepository(singletonCImpl.provideSuppliesApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 44: // store.denco.assembler.data.net.api.SuppliesApi
          return (T) NetworkModule_ProvideSuppliesApiFactory.provideSuppliesApi(singletonCImpl.provideCanonRetrofitProvider.get());

          case 45: // store.denco.assembler.data.reward.PackerSessionStats
          return (T) new PackerSessionStats();

          case 46: // store.denco.assembler.data.net.api.MarkingApi
          // MarkingApi is built from the client and Json with no Retrofit provider from this graph
          // passed in.
          return (T) NetworkModule_ProvideMarkingApiFactory.provideMarkingApi(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 47: // store.denco.assembler.core.AppCoroutineExceptionHandler
          return (T) new AppCoroutineExceptionHandler(singletonCImpl.crashLoggerProvider.get());

          case 48: // store.denco.assembler.data.balance.BalanceRepository
          return (T) new BalanceRepository(singletonCImpl.provideBalanceApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 49: // store.denco.assembler.data.net.api.BalanceApi
          return (T) NetworkModule_ProvideBalanceApiFactory.provideBalanceApi(singletonCImpl.provideCanonRetrofitProvider.get());

          case 50: // store.denco.assembler.data.barcode.BarcodeRepository
          return (T) new BarcodeRepository(singletonCImpl.provideBarcodeApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 51: // store.denco.assembler.data.net.api.BarcodeApi
          return (T) NetworkModule_ProvideBarcodeApiFactory.provideBarcodeApi(singletonCImpl.provideCanonRetrofitProvider.get());

          case 52: // store.denco.assembler.feature.wms.clientstocktake.StocktakeRemote
          return (T) ClientStocktakeModule_ProvideStocktakeRemoteFactory.provideStocktakeRemote(singletonCImpl.clientStocktakeRepositoryProvider.get());

          case 53: // store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeRepository
          // ClientStocktakeRepository, like the driver, found-here, hunt and returns repositories,
          // combines its own API with the shared WmsRepository and Outbox.
          return (T) new ClientStocktakeRepository(singletonCImpl.provideClientStocktakeApiProvider.get(), singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.outboxProvider.get());

          case 54: // store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeApi
          return (T) ClientStocktakeModule_ProvideClientStocktakeApiFactory.provideClientStocktakeApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 55: // store.denco.assembler.feature.wms.clientstocktake.StocktakeDevice
          // The module maps the concrete AndroidStocktakeDevice singleton to the StocktakeDevice
          // type that ClientStocktakeViewModel requests.
          return (T) ClientStocktakeModule_ProvideStocktakeDeviceFactory.provideStocktakeDevice(singletonCImpl.androidStocktakeDeviceProvider.get());

          case 56: // store.denco.assembler.feature.wms.clientstocktake.AndroidStocktakeDevice
          // The device is built from the Context and the shared EncryptedSecureStore.
          return (T) new AndroidStocktakeDevice(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.encryptedSecureStoreProvider.get());

          case 57: // store.denco.assembler.feature.wms.receive.ReceiveSession
          return (T) new ReceiveSession();

          case 58: // store.denco.assembler.feature.wms.driver.DriverRepository
          return (T) new DriverRepository(singletonCImpl.provideDriverApiProvider.get(), singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.outboxProvider.get());

          case 59: // store.denco.assembler.feature.wms.driver.DriverApi
          return (T) DriverModule_ProvideDriverApiFactory.provideDriverApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 60: // store.denco.assembler.feature.wms.foundhere.FoundHereRepository
          return (T) new FoundHereRepository(singletonCImpl.provideFoundHereApiProvider.get(), singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.outboxProvider.get());

          case 61: // store.denco.assembler.feature.wms.foundhere.FoundHereApi
          return (T) FoundHereModule_ProvideFoundHereApiFactory.provideFoundHereApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 62: // store.denco.assembler.feature.wms.hunt.HuntRepository
          return (T) new HuntRepository(singletonCImpl.provideHuntApiProvider.get(), singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.outboxProvider.get());

          case 63: // store.denco.assembler.feature.wms.hunt.HuntApi
          return (T) HuntModule_ProvideHuntApiFactory.provideHuntApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 64: // store.denco.assembler.feature.wms.inventory.InventoryRepository
          // InventoryRepository takes no Outbox, unlike its driver, found-here, hunt and returns
          // counterparts.
          return (T) new InventoryRepository(singletonCImpl.provideInventoryApiProvider.get(), singletonCImpl.wmsRepositoryProvider.get());

          case 65: // store.denco.assembler.feature.wms.inventory.InventoryApi
          return (T) InventoryModule_ProvideInventoryApiFactory.provideInventoryApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 66: // store.denco.assembler.data.auth.AuthRepository
          // AuthRepository reaches PickOpStore and ZoneStore as well as the secure store, so it
          // works on the same offline stores the picking and zone features use.
          return (T) new AuthRepository(singletonCImpl.provideAuthApiProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get(), singletonCImpl.pickOpStoreProvider.get(), singletonCImpl.zoneStoreProvider.get());

          case 67: // store.denco.assembler.data.offline.PickOpStore
          return (T) new PickOpStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 68: // store.denco.assembler.data.store.LastSessionStore
          return (T) new LastSessionStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 69: // store.denco.assembler.feature.picking.place.PlaceCoachFlags
          // Combines the Context, the UiFlagsApi and the secure store; being cached, all
          // PlaceCoachViewModel instances see the same flags object.
          return (T) new PlaceCoachFlags(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUiFlagsApiProvider.get(), singletonCImpl.encryptedSecureStoreProvider.get());

          case 70: // store.denco.assembler.data.net.api.UiFlagsApi
          return (T) NetworkModule_ProvideUiFlagsApiFactory.provideUiFlagsApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 71: // store.denco.assembler.feature.wms.returns.ReturnsRepository
          return (T) new ReturnsRepository(singletonCImpl.provideReturnsApiProvider.get(), singletonCImpl.wmsRepositoryProvider.get(), singletonCImpl.outboxProvider.get());

          case 72: // store.denco.assembler.feature.wms.returns.ReturnsApi
          return (T) ReturnsModule_ProvideReturnsApiFactory.provideReturnsApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 73: // store.denco.assembler.data.offline.StockShiftLog
          return (T) new StockShiftLog(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideJsonProvider.get());

          case 74: // store.denco.assembler.feature.wms.receive.OverScanApi
          return (T) OverScanModule_ProvideOverScanApiFactory.provideOverScanApi(singletonCImpl.provideWmsRetrofitProvider.get());

          case 75: // store.denco.assembler.data.print.RemarkLabelRenderer
          return (T) new RemarkLabelRenderer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 76: // store.denco.assembler.data.scan.ScanRepository
          return (T) new ScanRepository(singletonCImpl.provideScanApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 77: // store.denco.assembler.data.net.api.ScanApi
          // ScanApi uses the relay Retrofit, the same one behind OrdersApi.
          return (T) NetworkModule_ProvideScanApiFactory.provideScanApi(singletonCImpl.provideAssemblyRelayRetrofitProvider.get());

          case 78: // store.denco.assembler.data.wms.ScanLookupCache
          return (T) new ScanLookupCache();

          case 79: // store.denco.assembler.data.settings.SettingsRepository
          // SettingsRepository is built from the secure store alone.
          return (T) new SettingsRepository(singletonCImpl.encryptedSecureStoreProvider.get());

          // An id outside 0 to 79 throws AssertionError on first get.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
