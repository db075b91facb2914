/*
 * Registers six view model bindings into the Dagger map keyed by class, which ViewModelFactory
 * reads. It also binds that factory as the ViewModelProvider.Factory. The bindings are abstract,
 * so Dagger must be able to construct each view model itself through an @Inject constructor.
 */
package com.callanix.optimizer.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.callanix.optimizer.screens.common.AppsViewModel
import com.callanix.optimizer.screens.cpu.scan.CPUScanViewModel
import com.callanix.optimizer.screens.main.MainViewModel
import com.callanix.optimizer.screens.memory.scan.MemoryScanViewModel
import com.callanix.optimizer.screens.region.RegionViewModel
import com.callanix.optimizer.screens.speed_up.LastAppsViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {

    /**
     * Adding a view model needs one more method like this one; without it the factory throws for
     * that class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MainViewModel::class)
    internal abstract fun mainViewModel(vm: MainViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MemoryScanViewModel::class)
    internal abstract fun cleanViewModel(vm: MemoryScanViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CPUScanViewModel::class)
    internal abstract fun coolerScanViewModel(vm: CPUScanViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AppsViewModel::class)
    internal abstract fun appsViewModel(vm: AppsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LastAppsViewModel::class)
    internal abstract fun boostsAppViewModel(vm: LastAppsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RegionViewModel::class)
    internal abstract fun regionViewModel(vm: RegionViewModel): ViewModel

    /**
     * This binding is unscoped, so each request for the factory type can get a new
     * ViewModelFactory built over the same map of providers.
     */
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

}
