/*
 * Declares the dependency-injection component tree for the app, with SingletonC as the root. Each
 * nested builder module names one subcomponent, which makes that subcomponent a child of whichever
 * component lists the module in its modules. The resulting tree runs SingletonC to
 * ActivityRetainedC to ActivityC to FragmentC to ViewWithFragmentC; ViewC sits under ActivityC,
 * ViewModelC under ActivityRetainedC, and ServiceC under SingletonC. Each @Binds method exposes a
 * subcomponent's Builder under the library's builder type, so component managers can create a
 * child through an entry-point interface on the parent. Moving a builder module to another
 * component's list moves that subcomponent in the tree.
 */
package com.ralmelin.spacelens;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.ralmelin.spacelens.data.fileops.FileOpService_GeneratedInjector;
import com.ralmelin.spacelens.di.AppModule;
import com.ralmelin.spacelens.ui.browse.ArchiveViewModel_HiltModules;
import com.ralmelin.spacelens.ui.browse.CategoryViewModel_HiltModules;
import com.ralmelin.spacelens.ui.browse.FolderPickerViewModel_HiltModules;
import com.ralmelin.spacelens.ui.browse.FolderViewModel_HiltModules;
import com.ralmelin.spacelens.ui.clean.CleanViewModel_HiltModules;
import com.ralmelin.spacelens.ui.fileops.OperationsViewModel_HiltModules;
import com.ralmelin.spacelens.ui.home.HomeViewModel_HiltModules;
import com.ralmelin.spacelens.ui.home.SystemBreakdownViewModel_HiltModules;
import com.ralmelin.spacelens.ui.review.DuplicatesViewModel_HiltModules;
import com.ralmelin.spacelens.ui.review.ReviewViewModel_HiltModules;
import com.ralmelin.spacelens.ui.settings.SettingsViewModel_HiltModules;
import com.ralmelin.spacelens.ui.tools.AppsViewModel_HiltModules;
import com.ralmelin.spacelens.ui.tools.CompressorViewModel_HiltModules;
import com.ralmelin.spacelens.ui.tools.MessagingMediaViewModel_HiltModules;
import com.ralmelin.spacelens.ui.tools.PdfViewModel_HiltModules;
import com.ralmelin.spacelens.ui.tools.ZipViewModel_HiltModules;
import com.ralmelin.spacelens.ui.trash.TrashViewModel_HiltModules;
import com.ralmelin.spacelens.work.StorageCheckWorker_HiltModule;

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
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class SpaceLensApp_HiltComponents {
  /**
   * Only a namespace for the nested types; the private constructor keeps it from being
   * instantiated.
   */
  private SpaceLensApp_HiltComponents() {
  }

  /**
   * Installed by FragmentC, so ViewWithFragmentC becomes a child of FragmentC and can see its
   * fragment-scoped bindings.
   */
  @Module(
      subcomponents = SpaceLensApp_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Anything that requests a ViewWithFragmentComponentBuilder receives this subcomponent's own
     * Builder. ViewComponentManager makes that request through FragmentC's entry point.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Installed by ActivityC, which places FragmentC under the activity component.
   */
  @Module(
      subcomponents = SpaceLensApp_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Its implemented entry points let fragment code fetch the default view-model factories and the
   * ViewWithFragmentC builder from this component.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Also installed by ActivityC, so views get a parent at activity level. Fragment-hosted views
   * use ViewWithFragmentC instead.
   */
  @Module(
      subcomponents = SpaceLensApp_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Has no modules of its own; all its bindings come from ActivityC and the components above it.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Installed by ActivityRetainedC rather than ActivityC, so view models draw on retained-scope
   * bindings and not on any single activity component.
   */
  @Module(
      subcomponents = SpaceLensApp_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Each view model's BindsModule is installed here, paired with its KeyModule in
   * ActivityRetainedC. Both lists currently name the same seventeen view models, and adding a view
   * model means adding it to both lists. The implemented ViewModelFactoriesEntryPoint lets the
   * view-model factory read the bound view models from this component.
   */
  @Subcomponent(
      modules = {
          AppsViewModel_HiltModules.BindsModule.class,
          ArchiveViewModel_HiltModules.BindsModule.class,
          CategoryViewModel_HiltModules.BindsModule.class,
          CleanViewModel_HiltModules.BindsModule.class,
          CompressorViewModel_HiltModules.BindsModule.class,
          DuplicatesViewModel_HiltModules.BindsModule.class,
          FolderPickerViewModel_HiltModules.BindsModule.class,
          FolderViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          MessagingMediaViewModel_HiltModules.BindsModule.class,
          OperationsViewModel_HiltModules.BindsModule.class,
          PdfViewModel_HiltModules.BindsModule.class,
          ReviewViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SystemBreakdownViewModel_HiltModules.BindsModule.class,
          TrashViewModel_HiltModules.BindsModule.class,
          ZipViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installed by ActivityRetainedC, so each ActivityC is created as a child of the retained
   * component.
   */
  @Module(
      subcomponents = SpaceLensApp_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also serves as MainActivity's injector. Its entry points let the activity obtain view-model
   * factories and build fragment and view components.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          SpaceLensApp_HiltComponents.FragmentCBuilderModule.class,
          SpaceLensApp_HiltComponents.ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Installed by SingletonC, which places the retained component directly under the application
   * component.
   */
  @Module(
      subcomponents = SpaceLensApp_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Holds every view model's KeyModule, together with the retained-lifecycle and
   * saved-state-handle wrapper modules. It also installs the builder modules that make ActivityC
   * and ViewModelC its children.
   */
  @Subcomponent(
      modules = {
          AppsViewModel_HiltModules.KeyModule.class,
          ArchiveViewModel_HiltModules.KeyModule.class,
          CategoryViewModel_HiltModules.KeyModule.class,
          CleanViewModel_HiltModules.KeyModule.class,
          CompressorViewModel_HiltModules.KeyModule.class,
          DuplicatesViewModel_HiltModules.KeyModule.class,
          FolderPickerViewModel_HiltModules.KeyModule.class,
          FolderViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          MessagingMediaViewModel_HiltModules.KeyModule.class,
          OperationsViewModel_HiltModules.KeyModule.class,
          PdfViewModel_HiltModules.KeyModule.class,
          ReviewViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SpaceLensApp_HiltComponents.ActivityCBuilderModule.class,
          SpaceLensApp_HiltComponents.ViewModelCBuilderModule.class,
          SystemBreakdownViewModel_HiltModules.KeyModule.class,
          TrashViewModel_HiltModules.KeyModule.class,
          ZipViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Installed by SingletonC, so service components hang directly off the application component and
   * sit outside the activity branch.
   */
  @Module(
      subcomponents = SpaceLensApp_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements FileOpService_GeneratedInjector,
      ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root of the tree. It injects SpaceLensApp and hands out builders for retained and service
   * components through the entry points it implements. The worker factory and StorageCheckWorker
   * modules let workers be built from its bindings. Carrying both the jakarta and javax Singleton
   * annotations lets bindings scoped with either one be held here.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          SpaceLensApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          SpaceLensApp_HiltComponents.ServiceCBuilderModule.class,
          StorageCheckWorker_HiltModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements SpaceLensApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent, GeneratedComponent {
  }
}
