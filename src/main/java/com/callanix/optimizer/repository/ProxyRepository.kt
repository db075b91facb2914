/*
 * Declares a proxy data source that holds a Context and returns the country list and a proxy
 * config as RxJava Singles.
 */
package com.callanix.optimizer.repository

import android.content.Context
import com.callanix.optimizer.model.proxy.Country
import com.callanix.optimizer.model.proxy.ProxyConfig
import io.reactivex.Single

interface ProxyRepository{
    var context: Context

    fun getCountries(): Single<ArrayList<Country>>

    fun getProxyConfig(id:String=""): Single<ProxyConfig>
}
