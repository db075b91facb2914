/*
 * Loads the recently used apps from the repository and publishes them through LiveData, together
 * with a separate loading, loaded or error status. The repository subscription is held in
 * compositeDisposable and disposed in onCleared.
 */
package com.callanix.optimizer.screens.speed_up

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.model.ERROR
import com.callanix.optimizer.model.LOADED
import com.callanix.optimizer.model.LOADING
import com.callanix.optimizer.repository.DataRepository

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class LastAppsViewModel @Inject constructor(
        private val repository: DataRepository) : ViewModel() {
    // 0 - loading, 1 - loaded, 2 - error
    val statusLiveData = MutableLiveData<Int>()
    private var appsLiveData: MutableLiveData<List<AppItem>>? = null
    internal val compositeDisposable = CompositeDisposable()


    /**
     * The LiveData is created lazily, and the first call starts load(). Later calls return the
     * same instance without reloading.
     */
    fun getAppsLiveData(): MutableLiveData<List<AppItem>> {
        if (appsLiveData == null) {
            appsLiveData = MutableLiveData()
            load()
        }
        return appsLiveData!!
    }

    /**
     * This must run only after getAppsLiveData has created appsLiveData, because the success
     * callback dereferences it with !!.
     */
    fun load() {
        // setValue delivers the status at once, but LiveData requires it to be called on the main
        // thread.
        statusLiveData.value = LOADING
        compositeDisposable.add(repository.getLastApps()
                .subscribe({ result: List<AppItem> ->
                    appsLiveData!!.value = result
                    statusLiveData.postValue(LOADED)
                }) { statusLiveData.postValue(ERROR) })

    }

    override fun onCleared() {
        // Disposing cancels a pending load, so neither callback fires after the ViewModel is
        // cleared.
        compositeDisposable.dispose()
    }

}
