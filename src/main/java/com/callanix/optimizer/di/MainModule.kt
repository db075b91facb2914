/*
 * Builds the app's shared objects from one Context. An OkHttpClient feeds a Retrofit with Gson and
 * RxJava2 adapters, and that Retrofit yields the ProxyService. KeyStorage underlies the data,
 * proxy and ad classes, which each receive it. Every provider is @Singleton, so within one
 * component each consumer gets the same instance. Because those providers depend on KeyStorage,
 * Dagger runs provideKeyStorage, and with it Hawk's setup, before building any of them.
 */
package com.callanix.optimizer.di

import android.content.Context
import com.callanix.optimizer.R
import com.callanix.optimizer.network.ProxyService
import com.callanix.optimizer.repository.DataRepository
import com.callanix.optimizer.repository.DefaultDataRepository
import com.callanix.optimizer.repository.DefaultKeyStorage
import com.callanix.optimizer.repository.DefaultProxyRepository
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.repository.ProxyRepository
import com.callanix.optimizer.utils.ad.AdManager
import com.orhanobut.hawk.Hawk
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

/**
 * Application-wide singletons. MyApp passes itself as the context.
 */
@Module
class MainModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideContext(): Context = context

    @Provides
    @Singleton
    fun provideOkHttpProxy(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * The proxy API's base URL is the string resource proxy_api_url.
     */
    @Provides
    @Singleton
    fun provideRetrofitProxy(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(context.getString(R.string.proxy_api_url))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @Provides
    @Singleton
    fun provideProxyService(retrofit: Retrofit): ProxyService = retrofit.create(ProxyService::class.java)

    /**
     * Hawk is initialised here, before the first KeyStorage exists, since DefaultKeyStorage keeps
     * premium, server and country in it.
     */
    @Provides
    @Singleton
    fun provideKeyStorage(context: Context): KeyStorage {
        // Runs once per component thanks to the singleton scope, so Hawk is set up a single time
        // per graph.
        Hawk.init(context).build()
        return DefaultKeyStorage(context)
    }

    @Provides
    @Singleton
    internal fun provideRepository(context: Context, keyStorage: KeyStorage): DataRepository =
        DefaultDataRepository(context, keyStorage)

    /**
     * Uses the module's own context field instead of an injected Context; both are the same
     * object, since provideContext returns that field.
     */
    @Provides
    @Singleton
    internal fun provideProxyRepository(proxyService: ProxyService, keyStorage: KeyStorage): ProxyRepository =
        DefaultProxyRepository(context, proxyService, keyStorage)

    /**
     * The singleton scope makes this one ad pool shared by every screen that injects it.
     */
    @Provides
    @Singleton
    fun provideNativeAdWrapperManager(context: Context, keyStorage: KeyStorage): AdManager =
        AdManager(context, keyStorage)
}
