/*
 * Builds the app's dependency graph once from a MainModule and an Application, then fills the
 * injectable fields of MyApp, activities, fragments, dialogs and the SocksVpnService on request.
 * initialize wires the providers in dependency order, from context and HTTP client through
 * Retrofit, proxy service, key storage and both repositories to the ad manager. Most providers are
 * wrapped in DoubleCheck, so each hands one instance to every target of this component. View-model
 * providers stay uncached and are gathered into a class-keyed map behind a fresh ViewModelFactory
 * per injection. Callers go through builder(), set both inputs, then call inject on each target.
 */
package com.callanix.optimizer.di;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.callanix.optimizer.MyApp;
import com.callanix.optimizer.MyApp_MembersInjector;
import com.callanix.optimizer.network.ProxyService;
import com.callanix.optimizer.repository.DataRepository;
import com.callanix.optimizer.repository.KeyStorage;
import com.callanix.optimizer.repository.ProxyRepository;
import com.callanix.optimizer.screens.ad.AdDialog;
import com.callanix.optimizer.screens.ad.AdDialog_MembersInjector;
import com.callanix.optimizer.screens.battery_protection.scan.BatteryProtectionScanActivity;
import com.callanix.optimizer.screens.battery_protection.scan.BatteryProtectionScanActivity_MembersInjector;
import com.callanix.optimizer.screens.blank.BlankActivity;
import com.callanix.optimizer.screens.blank.BlankActivity_MembersInjector;
import com.callanix.optimizer.screens.bye.ByeDialog;
import com.callanix.optimizer.screens.bye.ByeDialog_MembersInjector;
import com.callanix.optimizer.screens.common.AppsViewModel;
import com.callanix.optimizer.screens.common.AppsViewModel_Factory;
import com.callanix.optimizer.screens.common.LastBaseActivity;
import com.callanix.optimizer.screens.common.LastBaseActivity_MembersInjector;
import com.callanix.optimizer.screens.connecting.ConnectingDialog;
import com.callanix.optimizer.screens.cpu.scan.CPUScanActivity;
import com.callanix.optimizer.screens.cpu.scan.CPUScanActivity_MembersInjector;
import com.callanix.optimizer.screens.cpu.scan.CPUScanViewModel;
import com.callanix.optimizer.screens.cpu.scan.CPUScanViewModel_Factory;
import com.callanix.optimizer.screens.estimate.EstimateDialog;
import com.callanix.optimizer.screens.estimate.EstimateDialog_MembersInjector;
import com.callanix.optimizer.screens.main.MainActivity;
import com.callanix.optimizer.screens.main.MainActivity_MembersInjector;
import com.callanix.optimizer.screens.main.MainFragment;
import com.callanix.optimizer.screens.main.MainFragment_MembersInjector;
import com.callanix.optimizer.screens.main.MainViewModel;
import com.callanix.optimizer.screens.main.MainViewModel_Factory;
import com.callanix.optimizer.screens.memory.clean.MemoryCleanActivity;
import com.callanix.optimizer.screens.memory.files.MemoryFilesActivity;
import com.callanix.optimizer.screens.memory.files.MemoryFilesActivity_MembersInjector;
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity;
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity_MembersInjector;
import com.callanix.optimizer.screens.memory.scan.MemoryScanViewModel;
import com.callanix.optimizer.screens.memory.scan.MemoryScanViewModel_Factory;
import com.callanix.optimizer.screens.region.RegionActivity;
import com.callanix.optimizer.screens.region.RegionActivity_MembersInjector;
import com.callanix.optimizer.screens.region.RegionViewModel;
import com.callanix.optimizer.screens.region.RegionViewModel_Factory;
import com.callanix.optimizer.screens.reopen.ReopenActivity;
import com.callanix.optimizer.screens.reopen.ReopenActivity_MembersInjector;
import com.callanix.optimizer.screens.settings.SettingsFragment;
import com.callanix.optimizer.screens.settings.SettingsFragment_MembersInjector;
import com.callanix.optimizer.screens.speed_up.LastAppsViewModel;
import com.callanix.optimizer.screens.speed_up.LastAppsViewModel_Factory;
import com.callanix.optimizer.screens.speed_up.apps.SpeedUpAppsActivity;
import com.callanix.optimizer.screens.speed_up.close.SpeedUpCloseActivity;
import com.callanix.optimizer.screens.speed_up.close.SpeedUpCloseActivity_MembersInjector;
import com.callanix.optimizer.screens.speed_up.scan.SpeedUpScanActivity;
import com.callanix.optimizer.screens.speed_up.scan.SpeedUpScanActivity_MembersInjector;
import com.callanix.optimizer.screens.splash.SplashActivity;
import com.callanix.optimizer.screens.splash.SplashActivity_MembersInjector;
import com.callanix.optimizer.service.SocksVpnService;
import com.callanix.optimizer.service.SocksVpnService_MembersInjector;
import com.callanix.optimizer.utils.ad.AdManager;

import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The raw (Provider) casts in the view-model map raise unchecked and rawtypes warnings, which this
 * annotation silences.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
    // Every provider field is assigned exactly once, in initialize, and is only read afterwards by
    // the inject helpers; the DoubleCheck-wrapped ones create their object on the first get() and
    // return that same object on every later call.
    private Provider<Context> provideContextProvider;
    private Provider<OkHttpClient> provideOkHttpProxyProvider;
    private Provider<Retrofit> provideRetrofitProxyProvider;
    private Provider<ProxyService> provideProxyServiceProvider;
    private Provider<KeyStorage> provideKeyStorageProvider;
    private Provider<DataRepository> provideRepository$app_releaseProvider;
    // The six view-model providers are not wrapped in DoubleCheck, so this component does no
    // caching for them, and they reach callers only through the map built below.
    private Provider<MemoryScanViewModel> memoryScanViewModelProvider;
    private Provider<LastAppsViewModel> lastAppsViewModelProvider;
    private Provider<AppsViewModel> appsViewModelProvider;
    private Provider<ProxyRepository> provideProxyRepository$app_releaseProvider;
    private Provider<MainViewModel> mainViewModelProvider;
    private Provider<RegionViewModel> regionViewModelProvider;
    private Provider<CPUScanViewModel> cPUScanViewModelProvider;
    // Yields the AdManager given to MainFragment, SplashActivity and SettingsFragment; it needs
    // both the context and key-storage providers, so it is assigned after them.
    private Provider<AdManager> provideNativeAdWrapperManagerProvider;

    // Private, so instances come only from Builder.build, which has already checked that neither
    // argument is null.
    private DaggerAppComponent(MainModule mainModuleParam, Application application) {
        initialize(mainModuleParam, application);
    }

    // Returns a new builder on each call, so two builds produce two components whose cached
    // instances are not shared.
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    // Sized for six entries to match the six put calls, each keyed by its view model's class. The
    // raw casts are needed because Java generics are invariant: a Provider<MainViewModel> is not a
    // Provider<ViewModel>, so it could not be put into this map without them.
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel() {
        return MapBuilder.<Class<? extends ViewModel>, Provider<ViewModel>>newMapBuilder(6).put(MemoryScanViewModel.class, (Provider) memoryScanViewModelProvider).put(LastAppsViewModel.class, (Provider) lastAppsViewModelProvider).put(AppsViewModel.class, (Provider) appsViewModelProvider).put(MainViewModel.class, (Provider) mainViewModelProvider).put(RegionViewModel.class, (Provider) regionViewModelProvider).put(CPUScanViewModel.class, (Provider) cPUScanViewModelProvider).build();
    }

    // A new map and factory are built on every call, but they always wrap the same provider fields
    // set in initialize.
    private ViewModelFactory getViewModelFactory() {
        return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
    }

    // Order matters: each create call receives provider fields assigned on earlier lines, so
    // moving a line above one it reads would hand null to that factory. For example, the Retrofit
    // provider takes provideOkHttpProxyProvider, which must already be set by the line before it.
    @SuppressWarnings("unchecked")
    private void initialize(final MainModule mainModuleParam, final Application application) {
        this.provideContextProvider = DoubleCheck.provider(MainModule_ProvideContextFactory.create(mainModuleParam));
        this.provideOkHttpProxyProvider = DoubleCheck.provider(MainModule_ProvideOkHttpProxyFactory.create(mainModuleParam));
        this.provideRetrofitProxyProvider = DoubleCheck.provider(MainModule_ProvideRetrofitProxyFactory.create(mainModuleParam, provideOkHttpProxyProvider));
        this.provideProxyServiceProvider = DoubleCheck.provider(MainModule_ProvideProxyServiceFactory.create(mainModuleParam, provideRetrofitProxyProvider));
        // Most inject helpers below read this KeyStorage provider; it is built from the shared
        // context provider assigned first.
        this.provideKeyStorageProvider = DoubleCheck.provider(MainModule_ProvideKeyStorageFactory.create(mainModuleParam, provideContextProvider));
        // The data repository needs both the context and key-storage providers, so it must come
        // after both.
        this.provideRepository$app_releaseProvider = DoubleCheck.provider(MainModule_ProvideRepository$app_releaseFactory.create(mainModuleParam, provideContextProvider, provideKeyStorageProvider));
        // All three view-model providers here take the same cached data-repository provider.
        this.memoryScanViewModelProvider = MemoryScanViewModel_Factory.create(provideRepository$app_releaseProvider);
        this.lastAppsViewModelProvider = LastAppsViewModel_Factory.create(provideRepository$app_releaseProvider);
        this.appsViewModelProvider = AppsViewModel_Factory.create(provideRepository$app_releaseProvider);
        // Placed after the view models that do not need it but before MainViewModel and
        // RegionViewModel, which read it on the next two lines.
        this.provideProxyRepository$app_releaseProvider = DoubleCheck.provider(MainModule_ProvideProxyRepository$app_releaseFactory.create(mainModuleParam, provideProxyServiceProvider, provideKeyStorageProvider));
        // MainViewModel is the only view model taking three providers: proxy repository, data
        // repository and key storage.
        this.mainViewModelProvider = MainViewModel_Factory.create(provideProxyRepository$app_releaseProvider, provideRepository$app_releaseProvider, provideKeyStorageProvider);
        this.regionViewModelProvider = RegionViewModel_Factory.create(provideProxyRepository$app_releaseProvider, provideKeyStorageProvider);
        this.cPUScanViewModelProvider = CPUScanViewModel_Factory.create(provideRepository$app_releaseProvider);
        this.provideNativeAdWrapperManagerProvider = DoubleCheck.provider(MainModule_ProvideNativeAdWrapperManagerFactory.create(mainModuleParam, provideContextProvider, provideKeyStorageProvider));
    }

    // Each inject override forwards to a private helper that sets the target's fields through its
    // MembersInjector; the helper's return value is dropped.
    @Override
    public void inject(final MyApp app) {
        injectMyApp(app);
    }

    @Override
    public void inject(final MemoryFilesActivity memoryFilesActivity) {
        injectMemoryFilesActivity(memoryFilesActivity);
    }

    // ConnectingDialog gets no fields from this component, so the call leaves it untouched; the
    // same holds for MemoryCleanActivity and SpeedUpAppsActivity below.
    @Override
    public void inject(final ConnectingDialog connectingDialog) {
    }

    @Override
    public void inject(final MemoryCleanActivity memoryCleanActivity) {
    }

    @Override
    public void inject(final SpeedUpAppsActivity speedUpAppsActivity) {
    }

    @Override
    public void inject(final SpeedUpCloseActivity speedUpCloseActivity) {
        injectSpeedUpCloseActivity(speedUpCloseActivity);
    }

    @Override
    public void inject(final SpeedUpScanActivity speedUpScanActivity) {
        injectSpeedUpScanActivity(speedUpScanActivity);
    }

    @Override
    public void inject(final CPUScanActivity CPUScanActivity) {
        injectCPUScanActivity(CPUScanActivity);
    }

    @Override
    public void inject(final LastBaseActivity lastBaseActivity) {
        injectLastBaseActivity(lastBaseActivity);
    }

    @Override
    public void inject(final MainActivity mainActivity) {
        injectMainActivity(mainActivity);
    }

    @Override
    public void inject(final BatteryProtectionScanActivity batteryProtectionScanActivity) {
        injectBatteryProtectionScanActivity(batteryProtectionScanActivity);
    }

    @Override
    public void inject(final MainFragment mainFragment) {
        injectMainFragment(mainFragment);
    }

    @Override
    public void inject(final SplashActivity splashActivity) {
        injectSplashActivity(splashActivity);
    }

    @Override
    public void inject(final SettingsFragment settingsFragment) {
        injectSettingsFragment(settingsFragment);
    }

    @Override
    public void inject(final ByeDialog byeDialog) {
        injectByeDialog(byeDialog);
    }

    @Override
    public void inject(final EstimateDialog estimateDialog) {
        injectEstimateDialog(estimateDialog);
    }

    @Override
    public void inject(final BlankActivity blankActivity) {
        injectBlankActivity(blankActivity);
    }

    @Override
    public void inject(final ReopenActivity reopenActivity) {
        injectReopenActivity(reopenActivity);
    }

    @Override
    public void inject(final RegionActivity regionActivity) {
        injectRegionActivity(regionActivity);
    }

    @Override
    public void inject(final SocksVpnService socksVpnService) {
        injectSocksVpnService(socksVpnService);
    }

    @Override
    public void inject(final AdDialog adDialog) {
        injectAdDialog(adDialog);
    }

    @Override
    public void inject(final MemoryScanActivity memoryScanActivity) {
        injectMemoryScanActivity(memoryScanActivity);
    }

    // The first get() on the key-storage provider creates KeyStorage, resolving the context first;
    // later calls from any target reuse both.
    private MyApp injectMyApp(final MyApp myApp) {
        MyApp_MembersInjector.injectKeyStorage(myApp, provideKeyStorageProvider.get());
        return myApp;
    }

    // MemoryFilesActivity receives only the data repository, not key storage.
    private MemoryFilesActivity injectMemoryFilesActivity(final MemoryFilesActivity instance) {
        MemoryFilesActivity_MembersInjector.injectDataRepository(instance, provideRepository$app_releaseProvider.get());
        return instance;
    }

    // Both objects come from cached providers, so this activity shares them with every other
    // target that asks for them.
    private SpeedUpCloseActivity injectSpeedUpCloseActivity(final SpeedUpCloseActivity instance) {
        SpeedUpCloseActivity_MembersInjector.injectRepository(instance, provideRepository$app_releaseProvider.get());
        SpeedUpCloseActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    // Receives a fresh ViewModelFactory from getViewModelFactory rather than a shared one, plus
    // the cached key storage.
    private SpeedUpScanActivity injectSpeedUpScanActivity(final SpeedUpScanActivity instance) {
        SpeedUpScanActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
        SpeedUpScanActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    private CPUScanActivity injectCPUScanActivity(final CPUScanActivity instance) {
        CPUScanActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
        CPUScanActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    private LastBaseActivity injectLastBaseActivity(final LastBaseActivity instance) {
        LastBaseActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        LastBaseActivity_MembersInjector.injectDataRepository(instance, provideRepository$app_releaseProvider.get());
        return instance;
    }

    private MainActivity injectMainActivity(final MainActivity instance) {
        MainActivity_MembersInjector.injectRepository(instance, provideRepository$app_releaseProvider.get());
        MainActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    private BatteryProtectionScanActivity injectBatteryProtectionScanActivity(final BatteryProtectionScanActivity instance) {
        BatteryProtectionScanActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
        BatteryProtectionScanActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    // MainFragment takes the most dependencies of any target here: key storage, data repository, a
    // new view-model factory and the cached ad manager.
    private MainFragment injectMainFragment(final MainFragment instance) {
        MainFragment_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        MainFragment_MembersInjector.injectDataRepository(instance, provideRepository$app_releaseProvider.get());
        MainFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
        // Whichever target asks first triggers creation of the AdManager from context and key
        // storage; MainFragment, SplashActivity and SettingsFragment then share that one instance.
        MainFragment_MembersInjector.injectAdManager(instance, provideNativeAdWrapperManagerProvider.get());
        return instance;
    }

    private SplashActivity injectSplashActivity(final SplashActivity instance) {
        SplashActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        SplashActivity_MembersInjector.injectAdManager(instance, provideNativeAdWrapperManagerProvider.get());
        return instance;
    }

    private SettingsFragment injectSettingsFragment(final SettingsFragment instance) {
        SettingsFragment_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        SettingsFragment_MembersInjector.injectAdManager(instance, provideNativeAdWrapperManagerProvider.get());
        return instance;
    }

    private ByeDialog injectByeDialog(final ByeDialog instance) {
        ByeDialog_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    private EstimateDialog injectEstimateDialog(final EstimateDialog instance) {
        EstimateDialog_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    private BlankActivity injectBlankActivity(final BlankActivity instance) {
        BlankActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    private ReopenActivity injectReopenActivity(final ReopenActivity instance) {
        ReopenActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    private RegionActivity injectRegionActivity(final RegionActivity instance) {
        RegionActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
        RegionActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    // If no earlier target needed it, this get() creates the ProxyRepository, resolving
    // ProxyService (which itself asks the Retrofit provider) and KeyStorage first; all of them
    // stay cached afterwards.
    private SocksVpnService injectSocksVpnService(final SocksVpnService instance) {
        SocksVpnService_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        SocksVpnService_MembersInjector.injectRepository(instance, provideProxyRepository$app_releaseProvider.get());
        return instance;
    }

    private AdDialog injectAdDialog(final AdDialog instance) {
        AdDialog_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
        return instance;
    }

    // MemoryScanActivity receives only a view-model factory and gets no key storage from this
    // component.
    private MemoryScanActivity injectMemoryScanActivity(final MemoryScanActivity instance) {
        MemoryScanActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
        return instance;
    }

    // Both setters must be called before build; each rejects null at once with a
    // NullPointerException, and calling one twice keeps the last value.
    private static final class Builder implements AppComponent.Builder {
        private Application withApplication;

        private MainModule mainModule;

        private Builder() {
        }

        @Override
        public Builder withApplication(final Application application) {
            withApplication = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public Builder mainModule(final MainModule mainModule) {
            this.mainModule = Preconditions.checkNotNull(mainModule);
            return this;
        }

        /**
         * checkBuilderRequirement throws IllegalStateException naming the missing class if a
         * setter was skipped, so no component exists with a null module or application. Each call
         * makes a new component with its own cached instances.
         */
        @Override
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(withApplication, Application.class);
            Preconditions.checkBuilderRequirement(mainModule, MainModule.class);
            return new DaggerAppComponent(mainModule, withApplication);
        }
    }
}
