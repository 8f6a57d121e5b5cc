/*
 * Declares the app's dependency-injection component tree as nested Dagger types, with SingletonC
 * as the root. Each builder module at the bottom names one subcomponent as a child of whatever
 * installs it, and binds that child's Builder to the matching library builder type. This yields
 * the chain SingletonC to ActivityRetainedC and ServiceC, ActivityRetainedC to ActivityC and
 * ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC to ViewWithFragmentC. A child can
 * use every binding of its ancestors, so modules installed at the root serve every level. The
 * per-view-model KeyModule entries sit in ActivityRetainedC, and the matching BindsModule entries
 * sit in ViewModelC.
 */
package store.denco.assembler;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

import store.denco.assembler.data.balance.BalanceViewModel_HiltModules;
import store.denco.assembler.data.net.NetworkModule;
import store.denco.assembler.data.outbox.OutboxModule;
import store.denco.assembler.data.outbox.OutboxWorker_HiltModule;
import store.denco.assembler.data.settings.SettingsViewModel_HiltModules;
import store.denco.assembler.data.store.StorageModule;
import store.denco.assembler.data.update.UpdateWorker_HiltModule;
import store.denco.assembler.data.wms.BoxesModule;
import store.denco.assembler.data.wms.KizModule;
import store.denco.assembler.feature.assembly.AssemblyViewModel_HiltModules;
import store.denco.assembler.feature.barcode.BarcodeViewModel_HiltModules;
import store.denco.assembler.feature.inspector.ScanInspectorViewModel_HiltModules;
import store.denco.assembler.feature.login.LoginViewModel_HiltModules;
import store.denco.assembler.feature.marking.MarkingViewModel_HiltModules;
import store.denco.assembler.feature.orders.OrdersViewModel_HiltModules;
import store.denco.assembler.feature.picking.PickMpViewModel_HiltModules;
import store.denco.assembler.feature.picking.PickingViewModel_HiltModules;
import store.denco.assembler.feature.picking.place.PlaceCoachViewModel_HiltModules;
import store.denco.assembler.feature.picking.place.PlaceContentsViewModel_HiltModules;
import store.denco.assembler.feature.picking.search.PickSearchViewModel_HiltModules;
import store.denco.assembler.feature.print.PrintViewModel_HiltModules;
import store.denco.assembler.feature.remark.RemarkViewModel_HiltModules;
import store.denco.assembler.feature.rozysk.RozyskModule;
import store.denco.assembler.feature.rozysk.RozyskViewModel_HiltModules;
import store.denco.assembler.feature.scanhome.ScanHomeViewModel_HiltModules;
import store.denco.assembler.feature.supplies.SuppliesViewModel_HiltModules;
import store.denco.assembler.feature.update.UpdateViewModel_HiltModules;
import store.denco.assembler.feature.wms.ContainerMoveViewModel_HiltModules;
import store.denco.assembler.feature.wms.SkuDetailRouteViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsAwaitingPutawayViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsContainerContentViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsContainersViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsPendingViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsPutawayViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsReceivingViewModel_HiltModules;
import store.denco.assembler.feature.wms.WmsStockViewModel_HiltModules;
import store.denco.assembler.feature.wms.boxes.BoxWorkViewModel_HiltModules;
import store.denco.assembler.feature.wms.boxes.BoxesHomeViewModel_HiltModules;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeModule;
import store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeViewModel_HiltModules;
import store.denco.assembler.feature.wms.driver.DriverModule;
import store.denco.assembler.feature.wms.driver.DriverViewModel_HiltModules;
import store.denco.assembler.feature.wms.foundhere.FoundConfirmViewModel_HiltModules;
import store.denco.assembler.feature.wms.foundhere.FoundHereModule;
import store.denco.assembler.feature.wms.foundhere.FoundHereViewModel_HiltModules;
import store.denco.assembler.feature.wms.hunt.HuntModule;
import store.denco.assembler.feature.wms.hunt.HuntViewModel_HiltModules;
import store.denco.assembler.feature.wms.inventory.InventoryModule;
import store.denco.assembler.feature.wms.inventory.InventoryViewModel_HiltModules;
import store.denco.assembler.feature.wms.kiz.KizCheckViewModel_HiltModules;
import store.denco.assembler.feature.wms.kiz.KizEntryViewModel_HiltModules;
import store.denco.assembler.feature.wms.receive.ContainerCardViewModel_HiltModules;
import store.denco.assembler.feature.wms.receive.OverScanModule;
import store.denco.assembler.feature.wms.receive.ReceiveActionsViewModel_HiltModules;
import store.denco.assembler.feature.wms.receive.ReceiveEntryViewModel_HiltModules;
import store.denco.assembler.feature.wms.receive.ReceiveWorkViewModel_HiltModules;
import store.denco.assembler.feature.wms.remove.StockRemoveViewModel_HiltModules;
import store.denco.assembler.feature.wms.returns.PutawayCartViewModel_HiltModules;
import store.denco.assembler.feature.wms.returns.ReturnsModule;
import store.denco.assembler.feature.wms.returns.ReturnsViewModel_HiltModules;
import store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel_HiltModules;
import store.denco.assembler.feature.zone.ZoneViewModel_HiltModules;
import store.denco.assembler.ui.nav.AccessViewModel_HiltModules;
import store.denco.assembler.ui.nav.OutboxStatusViewModel_HiltModules;
import store.denco.assembler.ui.nav.ZoneEntryPoint;

public final class AssemblerApp_HiltComponents {
  /**
   * Private and empty so the holder is never instantiated; it only groups the nested static
   * component and module types.
   */
  private AssemblerApp_HiltComponents() {
  }

  /**
   * Innermost component, created from a FragmentC through ViewWithFragmentCBuilderModule. It
   * installs no modules of its own, so every binding it serves comes from FragmentC and the
   * components above it.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC. Installing ViewWithFragmentCBuilderModule makes ViewWithFragmentC its
   * child. The ViewWithFragmentComponentBuilderEntryPoint interface exposes that builder so the
   * view component manager can pull it from a fragment's component. FragmentEntryPoint exposes the
   * default view-model factory parts to fragments.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Mapped to FragmentComponentBuilder by FragmentCBuilderModule, which only ActivityC installs,
     * so a fragment component can be built only from an activity component.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC for views whose component hangs off the activity rather than a fragment.
   * With no modules, it serves only bindings inherited from ActivityC and above.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Reached through ViewComponentBuilder, which ViewCBuilderModule binds. ActivityC hands that
     * builder out through ViewComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC that supplies view models. Each BindsModule contributes one view
   * model's binding, and HiltWrapper_HiltViewModelFactory_ViewModelModule adds the factory
   * support. ViewModelFactoriesEntryPoint hands these bindings to the view-model factory. The view
   * models listed here match, one for one, those whose KeyModule appears in ActivityRetainedC.
   * Keeping both lists in step keeps each key paired with a binding.
   */
  @Subcomponent(
      modules = {
          AccessViewModel_HiltModules.BindsModule.class,
          AssemblyViewModel_HiltModules.BindsModule.class,
          BalanceViewModel_HiltModules.BindsModule.class,
          BarcodeViewModel_HiltModules.BindsModule.class,
          BoxWorkViewModel_HiltModules.BindsModule.class,
          BoxesHomeViewModel_HiltModules.BindsModule.class,
          ClientStocktakeViewModel_HiltModules.BindsModule.class,
          ContainerCardViewModel_HiltModules.BindsModule.class,
          ContainerMoveViewModel_HiltModules.BindsModule.class,
          DriverViewModel_HiltModules.BindsModule.class,
          FoundConfirmViewModel_HiltModules.BindsModule.class,
          FoundHereViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HuntViewModel_HiltModules.BindsModule.class,
          InventoryViewModel_HiltModules.BindsModule.class,
          KizCheckViewModel_HiltModules.BindsModule.class,
          KizEntryViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MarkingViewModel_HiltModules.BindsModule.class,
          OrdersViewModel_HiltModules.BindsModule.class,
          OutboxStatusViewModel_HiltModules.BindsModule.class,
          PickMpViewModel_HiltModules.BindsModule.class,
          PickSearchViewModel_HiltModules.BindsModule.class,
          PickingViewModel_HiltModules.BindsModule.class,
          PlaceCoachViewModel_HiltModules.BindsModule.class,
          PlaceContentsViewModel_HiltModules.BindsModule.class,
          PrintViewModel_HiltModules.BindsModule.class,
          PutawayCartViewModel_HiltModules.BindsModule.class,
          ReceiveActionsViewModel_HiltModules.BindsModule.class,
          ReceiveEntryViewModel_HiltModules.BindsModule.class,
          ReceiveWorkViewModel_HiltModules.BindsModule.class,
          RemarkViewModel_HiltModules.BindsModule.class,
          ReturnsViewModel_HiltModules.BindsModule.class,
          RozyskViewModel_HiltModules.BindsModule.class,
          ScanHomeViewModel_HiltModules.BindsModule.class,
          ScanInspectorViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SkuDetailRouteViewModel_HiltModules.BindsModule.class,
          StockRemoveViewModel_HiltModules.BindsModule.class,
          SuppliesViewModel_HiltModules.BindsModule.class,
          UpdateViewModel_HiltModules.BindsModule.class,
          WmsAwaitingPutawayViewModel_HiltModules.BindsModule.class,
          WmsContainerContentViewModel_HiltModules.BindsModule.class,
          WmsContainersViewModel_HiltModules.BindsModule.class,
          WmsPendingViewModel_HiltModules.BindsModule.class,
          WmsPutawayViewModel_HiltModules.BindsModule.class,
          WmsReceivingViewModel_HiltModules.BindsModule.class,
          WmsStockViewModel_HiltModules.BindsModule.class,
          WmsStocktakeViewModel_HiltModules.BindsModule.class,
          ZoneViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Mapped to ViewModelComponentBuilder by ViewModelCBuilderModule, which ActivityRetainedC
    // installs, so ViewModelC instances are always built beneath a retained component and never
    // beneath an ActivityC.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Per-activity child of ActivityRetainedC. Its two builder modules make FragmentC and ViewC its
   * children, and the two wrapper modules add activity-level bindings and the default view-model
   * factories. Through MainActivity_GeneratedInjector it also offers the method that fills
   * MainActivity's injected fields. Its entry-point interfaces let the fragment and view component
   * managers fetch the child builders and let the activity reach the view-model factory pieces.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector {
    // Mapped to ActivityComponentBuilder by ActivityCBuilderModule. ActivityRetainedC exposes it
    // through ActivityComponentBuilderEntryPoint, so an activity component is only built from a
    // retained component.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of SingletonC that, as an ActivityRetainedComponent, outlives a single activity instance
   * across configuration changes. It installs the builder modules for ActivityC and ViewModelC,
   * the lifecycle and saved-state-handle wrapper modules, and one KeyModule per view model.
   * Because the keys live here, both ActivityC and ViewModelC inherit them, so the activity-side
   * factory and the view-model side see the same set.
   */
  @Subcomponent(
      modules = {
          AccessViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          AssemblyViewModel_HiltModules.KeyModule.class,
          BalanceViewModel_HiltModules.KeyModule.class,
          BarcodeViewModel_HiltModules.KeyModule.class,
          BoxWorkViewModel_HiltModules.KeyModule.class,
          BoxesHomeViewModel_HiltModules.KeyModule.class,
          ClientStocktakeViewModel_HiltModules.KeyModule.class,
          ContainerCardViewModel_HiltModules.KeyModule.class,
          ContainerMoveViewModel_HiltModules.KeyModule.class,
          DriverViewModel_HiltModules.KeyModule.class,
          FoundConfirmViewModel_HiltModules.KeyModule.class,
          FoundHereViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HuntViewModel_HiltModules.KeyModule.class,
          InventoryViewModel_HiltModules.KeyModule.class,
          KizCheckViewModel_HiltModules.KeyModule.class,
          KizEntryViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MarkingViewModel_HiltModules.KeyModule.class,
          OrdersViewModel_HiltModules.KeyModule.class,
          OutboxStatusViewModel_HiltModules.KeyModule.class,
          PickMpViewModel_HiltModules.KeyModule.class,
          PickSearchViewModel_HiltModules.KeyModule.class,
          PickingViewModel_HiltModules.KeyModule.class,
          PlaceCoachViewModel_HiltModules.KeyModule.class,
          PlaceContentsViewModel_HiltModules.KeyModule.class,
          PrintViewModel_HiltModules.KeyModule.class,
          PutawayCartViewModel_HiltModules.KeyModule.class,
          ReceiveActionsViewModel_HiltModules.KeyModule.class,
          ReceiveEntryViewModel_HiltModules.KeyModule.class,
          ReceiveWorkViewModel_HiltModules.KeyModule.class,
          RemarkViewModel_HiltModules.KeyModule.class,
          ReturnsViewModel_HiltModules.KeyModule.class,
          RozyskViewModel_HiltModules.KeyModule.class,
          ScanHomeViewModel_HiltModules.KeyModule.class,
          ScanInspectorViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SkuDetailRouteViewModel_HiltModules.KeyModule.class,
          StockRemoveViewModel_HiltModules.KeyModule.class,
          SuppliesViewModel_HiltModules.KeyModule.class,
          UpdateViewModel_HiltModules.KeyModule.class,
          WmsAwaitingPutawayViewModel_HiltModules.KeyModule.class,
          WmsContainerContentViewModel_HiltModules.KeyModule.class,
          WmsContainersViewModel_HiltModules.KeyModule.class,
          WmsPendingViewModel_HiltModules.KeyModule.class,
          WmsPutawayViewModel_HiltModules.KeyModule.class,
          WmsReceivingViewModel_HiltModules.KeyModule.class,
          WmsStockViewModel_HiltModules.KeyModule.class,
          WmsStocktakeViewModel_HiltModules.KeyModule.class,
          ZoneViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Mapped to ActivityRetainedComponentBuilder in ActivityRetainedCBuilderModule, which only
    // SingletonC installs. SingletonC hands the builder out through the retained-component builder
    // entry point.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC for services. It installs no modules, so a service sees only
   * singleton-level bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Reached through ServiceComponentBuilder, which ServiceCBuilderModule binds. SingletonC
     * exposes it through ServiceComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          BoxesModule.class,
          ClientStocktakeModule.class,
          DriverModule.class,
          FoundHereModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          HuntModule.class,
          InventoryModule.class,
          KizModule.class,
          NetworkModule.class,
          OutboxModule.class,
          OutboxWorker_HiltModule.class,
          OverScanModule.class,
          ReturnsModule.class,
          RozyskModule.class,
          StorageModule.class,
          UpdateWorker_HiltModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, AssemblerApp_GeneratedInjector, ZoneEntryPoint {
  }

  /**
   * Declares ViewWithFragmentC as a child of any component that installs this module, which here
   * is only FragmentC.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes FragmentC its child.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    /**
     * Aliases FragmentComponentBuilder to FragmentC.Builder, the type ActivityC hands out through
     * FragmentComponentBuilderEntryPoint.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes ViewC its child alongside FragmentC.
   */
  @Module(
      subcomponents = ViewC.class
  )
  abstract interface ViewCBuilderModule {
    /**
     * Aliases ViewComponentBuilder to ViewC.Builder, so a request for the library type yields this
     * app's view component builder.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so ViewModelC hangs under the retained component rather than
   * under ActivityC.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    /**
     * Aliases ViewModelComponentBuilder to ViewModelC.Builder, which is how view-model creation
     * reaches the BindsModule bindings above.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, making ActivityC its child.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    /**
     * Aliases ActivityComponentBuilder to ActivityC.Builder.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by SingletonC, making ActivityRetainedC its child.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Aliases ActivityRetainedComponentBuilder to ActivityRetainedC.Builder.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by SingletonC, making ServiceC its child.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    /**
     * Aliases ServiceComponentBuilder to ServiceC.Builder. Dropping any of these aliases would
     * leave that library builder type with no binding.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
