/*
 * Exposes CPU temperature readings as LiveData and subscribes to the repository only on the first
 * read of tempCpuLiveData. postValue lets emissions arrive on any thread. Each subscription goes
 * into compositeDisposable, which onCleared disposes when the ViewModel ends.
 */
package com.callanix.optimizer.screens.cpu.scan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.callanix.optimizer.repository.DataRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

class CPUScanViewModel @Inject constructor(private val repository: DataRepository) : ViewModel() {

    private var _tempCpuLiveData: MutableLiveData<Float>? = null

    val tempCpuLiveData: MutableLiveData<Float>
        // ПОДПИСКА НА ТЕМПЕРАТУРУ СОЗДАЁТСЯ ПРИ ПЕРВОМ ОБРАЩЕНИИ
        get() {
            if (_tempCpuLiveData == null) {
                _tempCpuLiveData = MutableLiveData()
                // The error consumer is empty, so a failing stream leaves the LiveData at its last
                // posted value.
                val disposable = repository.getCpuTemperature(true).subscribe(
                        Consumer { t: Float? ->
                            run {
                                _tempCpuLiveData!!.postValue(t)
                            }
                        }, Consumer {
                }
                )
                compositeDisposable.add(disposable)
            }
            return _tempCpuLiveData!!
        }

    /**
     * Declared after the getter but initialised at construction, so it exists before any read of
     * tempCpuLiveData.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
