/*
 * Declares app data access: app lists, search results, health and CPU temperature come back as
 * RxJava Singles, while the context, last search result, cached app items and health update flag
 * are mutable properties an implementation holds.
 */
package com.callanix.optimizer.repository

import android.content.Context

import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.model.Health
import com.callanix.optimizer.model.SearchResult
import com.callanix.optimizer.screens.memory.scan.ProgressUpdateListener

import io.reactivex.Single

interface DataRepository {

    var context: Context

    fun getAllApps(isIncludeSystem: Boolean): Single<List<AppItem>>

    fun getSearchResult(progressUpdateListener: ProgressUpdateListener): Single<SearchResult>

    fun getHealth(): Single<Health>

    var searchResult: SearchResult?

    var isNeedUpdateHealth: Boolean

    var lastAppItems: List<AppItem>

    fun getLastApps(): Single<List<AppItem>>

    fun reloadCacheApps()

    fun getCpuTemperature(isOnce: Boolean): Single<Float>
}
