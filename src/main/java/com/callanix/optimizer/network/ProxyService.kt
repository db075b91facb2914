/*
 * Retrofit GET to proxy, sending id and locale as query parameters and emitting one ProxyConfig as
 * a Single.
 */
package com.callanix.optimizer.network

import com.callanix.optimizer.model.proxy.ProxyConfig

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface ProxyService {

    @GET("proxy")
    fun getProxyConfig(@Query("id") id:String,
                       @Query("locale") locale:String): Single<ProxyConfig>
}
