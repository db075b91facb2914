/*
 * Loads the app list from DataRepository and exposes it as LiveData. The first call to
 * getAppsLiveData creates the LiveData and starts loading. Later calls return the same instance
 * and ignore withSystem. Results arrive through postValue, so the subscription may emit on any
 * thread. Subscriptions are disposed when the ViewModel is cleared.
 */
package com.callanix.optimizer.screens.common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.repository.DataRepository
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class AppsViewModel @Inject constructor(private val repository: DataRepository) :
    ViewModel() {

    private var appsLiveData: MutableLiveData<List<AppItem>>? = null
    private val compositeDisposable = CompositeDisposable()

    fun getAppsLiveData(withSystem:Boolean): MutableLiveData<List<AppItem>> {
        if (appsLiveData == null) {
            appsLiveData = MutableLiveData()
            load(withSystem)
        }
        return appsLiveData as MutableLiveData<List<AppItem>>
    }

    /**
     * Assumes getAppsLiveData has run first; otherwise appsLiveData is null and the !! throws.
     */
    fun load(withSystem:Boolean) {
        val disposable = repository.getAllApps(withSystem).subscribe({
            appsLiveData!!.postValue(it)
        }, {
            // An error is delivered as a null list, so observers must handle null.
            appsLiveData!!.postValue(null)
        })
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }

}
