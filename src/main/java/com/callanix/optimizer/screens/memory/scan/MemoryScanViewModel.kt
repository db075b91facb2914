/*
 * Runs the repository search behind the scan screen. Progress callbacks post the running size and
 * stage number into LiveData, and the final SearchResult goes into a lazily created LiveData. The
 * first read of searchResultLiveData starts load. statusLiveData tracks loading, loaded or error,
 * and the subscription is disposed when the view model is cleared.
 */
package com.callanix.optimizer.screens.memory.scan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.callanix.optimizer.model.ERROR
import com.callanix.optimizer.model.LOADED
import com.callanix.optimizer.model.LOADING
import com.callanix.optimizer.model.Progress
import com.callanix.optimizer.model.SearchResult
import com.callanix.optimizer.repository.DataRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject

class MemoryScanViewModel @Inject constructor(private val repository: DataRepository) :
    ViewModel() {

    internal val compositeDisposable = CompositeDisposable()

    val statusLiveData = MutableLiveData<Int>()
    var sizeLiveData = MutableLiveData<Long>(0)
    var stageLiveData: MutableLiveData<Int> = MutableLiveData()


    private var searchResultLiveDataHolder: MutableLiveData<SearchResult>? = null

    val searchResultLiveData: MutableLiveData<SearchResult>
        get() {
            // Only the first access creates the holder and starts a search; later reads return the
            // same instance.
            if (searchResultLiveDataHolder == null) {
                searchResultLiveDataHolder = MutableLiveData()
                load()
            }
            return searchResultLiveDataHolder!!
        }

    fun load() {
        statusLiveData.value = LOADING
        // Adding the subscription to the composite lets onCleared cancel a search that is still
        // running.
        compositeDisposable.add(repository.getSearchResult(object : ProgressUpdateListener {
            override fun onSizeChange(progress: Progress) {
                // postValue is used so progress can be reported from any thread.
                sizeLiveData.postValue(progress.size)
            }

            override fun onStageChange(progress: Progress) {
                stageLiveData.postValue(progress.number)
            }
        }).subscribe(Consumer {
            // Uses setValue rather than postValue, so this consumer has to run on the main thread.
            searchResultLiveDataHolder!!.value = it
            statusLiveData.postValue(LOADED)
        }, Consumer {
            // On error only the status changes; the search result is never set, so its observers
            // get nothing.
            statusLiveData.postValue(ERROR)
        }))
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
