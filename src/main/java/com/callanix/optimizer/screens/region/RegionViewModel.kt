/*
 * Loads the proxy country list from ProxyRepository for RegionActivity. It publishes the list and
 * a load status through LiveData. The Rx subscription is kept in a CompositeDisposable and cleared
 * with the ViewModel.
 */
package com.callanix.optimizer.screens.region

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.callanix.optimizer.model.proxy.Country
import com.callanix.optimizer.model.proxy.ProxyStatus
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.repository.ProxyRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

class RegionViewModel @Inject constructor(
    private val repository: ProxyRepository,
    private val keyStorage: KeyStorage
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    val statusLiveData = MutableLiveData<Int>()
    val countriesLiveData = MutableLiveData<List<Country>>()

    fun load() {
        // status codes: 0 loading, 3 loaded, 1 error
        statusLiveData.postValue(ProxyStatus.LOADING)

        // postValue is used instead of setValue, so these callbacks can run on whatever thread the
        // repository stream emits on. Any error is reported as ERROR_NO_INTERNET, whatever its
        // cause.
        val disposable = repository.getCountries().subscribe(Consumer { countries ->
            countriesLiveData.postValue(countries)

            statusLiveData.postValue(ProxyStatus.LOADED)
        }, Consumer {
            statusLiveData.postValue(ProxyStatus.ERROR_NO_INTERNET)
        })
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        // Disposing drops a load still in flight, so no posts arrive after the ViewModel is
        // cleared.
        compositeDisposable.dispose()
    }

}
