/*
 * Dagger singleton component that combines MainModule and ViewModelModule into one graph. It
 * injects fields into the application, activities, fragments, dialogs and the VPN service listed
 * below. The builder needs both the Application instance and a MainModule before build is called,
 * which is how MyApp creates it. Each listed class receives its @Inject fields through the
 * matching inject overload.
 */
package com.callanix.optimizer.di

import android.app.Application
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.screens.ad.AdDialog
import com.callanix.optimizer.screens.battery_protection.scan.BatteryProtectionScanActivity
import com.callanix.optimizer.screens.blank.BlankActivity
import com.callanix.optimizer.screens.bye.ByeDialog
import com.callanix.optimizer.screens.common.LastBaseActivity
import com.callanix.optimizer.screens.connecting.ConnectingDialog
import com.callanix.optimizer.screens.cpu.scan.CPUScanActivity
import com.callanix.optimizer.screens.estimate.EstimateDialog
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.main.MainFragment
import com.callanix.optimizer.screens.memory.clean.MemoryCleanActivity
import com.callanix.optimizer.screens.memory.files.MemoryFilesActivity
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity
import com.callanix.optimizer.screens.region.RegionActivity
import com.callanix.optimizer.screens.reopen.ReopenActivity
import com.callanix.optimizer.screens.settings.SettingsFragment
import com.callanix.optimizer.screens.speed_up.apps.SpeedUpAppsActivity
import com.callanix.optimizer.screens.speed_up.close.SpeedUpCloseActivity
import com.callanix.optimizer.screens.speed_up.scan.SpeedUpScanActivity
import com.callanix.optimizer.screens.splash.SplashActivity
import com.callanix.optimizer.service.SocksVpnService
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [MainModule::class, ViewModelModule::class])
interface AppComponent {

    /**
     * Application is bound with BindsInstance, so anything in the graph can request it directly,
     * while MainModule is handed in as a ready instance.
     */
    @Component.Builder
    interface Builder {

        fun mainModule(module: MainModule) : Builder

        @BindsInstance
        fun withApplication(app: Application): Builder

        fun build(): AppComponent
    }

    /**
     * Dagger picks the overload by the static argument type and injects only fields declared on
     * that type and its supertypes.
     */
    fun inject(activity: MyApp)
    fun inject(fragment: MainFragment)
    fun inject(activity: MainActivity)
    fun inject(activity: SplashActivity)
    fun inject(activity: MemoryScanActivity)
    fun inject(activity: MemoryCleanActivity)
    fun inject(activity: MemoryFilesActivity)
    fun inject(activity: CPUScanActivity)
    fun inject(activity: SpeedUpScanActivity)
    fun inject(activity: BatteryProtectionScanActivity)
    fun inject(activity: SettingsFragment)
    fun inject(activity: ReopenActivity)
    fun inject(activity: RegionActivity)
    fun inject(activity: ConnectingDialog)
    fun inject(activity: SpeedUpCloseActivity)
    fun inject(activity: SpeedUpAppsActivity)
    /**
     * Because a base class is listed, a subclass passed as LastBaseActivity gets only the
     * base-class fields injected, not fields declared in the subclass.
     */
    fun inject(activity: LastBaseActivity)
    fun inject(activity: EstimateDialog)
    fun inject(activity: ByeDialog)
    fun inject(activity: AdDialog)
    fun inject(activity: BlankActivity)
    fun inject(activity: SocksVpnService)
}
