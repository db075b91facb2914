/*
 * Exposes proxy configuration and health data to a screen through LiveData, fetching each from a
 * repository with RxJava subscriptions. load() first checks the key's remaining seconds and then
 * either reports that time is over or fetches the proxy config, posting a status before and after
 * the fetch. loadHealth() does the same for health data with its own status stream, independent of
 * the key. Every subscription goes into one CompositeDisposable that is disposed when the
 * ViewModel is cleared.
 */
package com.callanix.optimizer.screens.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.callanix.optimizer.model.ERROR
import com.callanix.optimizer.model.Health
import com.callanix.optimizer.model.LOADED
import com.callanix.optimizer.model.LOADING
import com.callanix.optimizer.model.proxy.ProxyConfig
import com.callanix.optimizer.model.proxy.ProxyStatus
import com.callanix.optimizer.repository.DataRepository
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.repository.ProxyRepository
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class MainViewModel @Inject constructor(
    private val repository: ProxyRepository,
    private val dataRepository: DataRepository,
    private val keyStorage: KeyStorage
) : ViewModel() {
    /**
     * Holds the subscriptions from both load and loadHealth so that onCleared can cancel them all
     * together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Values are ProxyStatus codes for the proxy flow, set with postValue so they can be set from
     * whatever thread the Rx callbacks run on.
     */
    val statusLiveData = MutableLiveData<Int>()
    val statusHealthLiveData = MutableLiveData<Int>()
    val proxyConfigLiveData = MutableLiveData<ProxyConfig?>()
    val healthLiveData = MutableLiveData<Health>()

    fun load() {
        // Only exactly zero counts as time over; any other value, including a negative one, goes
        // on to the fetch.
        if (keyStorage.countSeconds == 0) {
            // no seconds left on the key
            statusLiveData.postValue(ProxyStatus.TIME_OVER)
        } else {
            // 0: loading, 3: loaded, 1: request failed
            statusLiveData.postValue(ProxyStatus.LOADING)

            // Because postValue merges values posted before the main thread runs them, a fast
            // response can mean observers never see LOADING.
            compositeDisposable.add(
                repository.getProxyConfig()
                    .subscribe(
                        { config ->
                            proxyConfigLiveData.postValue(config)
                            statusLiveData.postValue(ProxyStatus.LOADED)
                        },
                        {
                            // Any failure of the request, whatever its cause, is reported as
                            // ERROR_NO_INTERNET.
                            statusLiveData.postValue(ProxyStatus.ERROR_NO_INTERNET)
                        }
                    )
            )
        }
    }

    /**
     * Runs whatever the key's remaining seconds are, and reports on statusHealthLiveData rather
     * than on the proxy status stream.
     */
    fun loadHealth() {
        // 0: loading, 1: loaded, 2: error
        statusHealthLiveData.postValue(LOADING)

        compositeDisposable.add(
            dataRepository.getHealth()
                .subscribe(
                    { health ->
                        healthLiveData.postValue(health)
                        statusHealthLiveData.postValue(LOADED)
                    },
                    {
                        statusHealthLiveData.postValue(ERROR)
                    }
                )
        )
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
