/*
 * Supplies the country and server list and fetches proxy settings for the chosen location.
 * Construction clears the saved server and starts filling the country cache in the background,
 * discarding the result. getCountries parses the JSON once, restores the selected country from
 * KeyStorage and generates servers, and getProxyConfig then asks ProxyService using the locale of
 * the saved server or else the saved country. Both return Singles that run on the io scheduler and
 * deliver on the main thread.
 */
package com.callanix.optimizer.repository

import android.content.Context

import com.google.gson.Gson
import com.callanix.optimizer.model.proxy.Country
import com.callanix.optimizer.model.proxy.ProxyConfig
import com.callanix.optimizer.model.proxy.Server
import com.callanix.optimizer.network.ProxyService
import com.callanix.optimizer.utils.DataUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DefaultProxyRepository(
    override var context: Context,
    private val netService: ProxyService,
    private val keyStorage: KeyStorage
) : ProxyRepository {

    private val countries = arrayListOf<Country>()

    init {
        keyStorage.server = null
        getCountries()
            .subscribe()
    }

    override fun getProxyConfig(id: String): Single<ProxyConfig> {
        val server = keyStorage.server
        val country = keyStorage.country
        // Needs a saved server or country; with both null the !! throws.
        val locale = server?.locale ?: country!!.locale

        return netService.getProxyConfig(id, locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getCountries(): Single<ArrayList<Country>> {

        // The cache fills once, and later calls return the same list instance. A call made while the
        // fill runs waits for it instead of filling again.
        return if (countries.isEmpty()) {
            Single.fromCallable { synchronized(countries) {
                if (countries.isNotEmpty()) return@fromCallable countries

                val json = DataUtils.getJsonFromFile(context, "countries.json")
                val type = CountryListType().type
                countries.clear()
                countries.addAll(Gson().fromJson(json, type))

                val set = hashSetOf<Int>()
                var country = keyStorage.country
                keyStorage.server = null
                if (country == null) {
                    // Without a saved country the first entry is selected and saved; this needs a
                    // non-empty JSON list.
                    country = countries[0].apply { isSelected = true }
                    keyStorage.country = country
                } else {
                    for (i in 0 until countries.size) {
                        val item = countries[i]
                        // Matching goes by locale alone; every entry with that locale is flagged.
                        if (country.locale == item.locale) {
                            item.isSelected = true
                        }
                    }
                }

                // Every country except the first gets 6 servers with unique ids
                // in the 200-wide block of a random city
                countries[0].servers = arrayListOf()
                for (i in 1 until countries.size) {
                    countries[i].servers = arrayListOf()
                    val item = countries[i]

                    while (item.servers.size < 6) {
                        // random() throws on an empty array, so each country after the first needs
                        // at least one city.
                        val city = item.cities.random()
                        // Example: city id 3 and a random 57 give 657, inside that city's block
                        // 600 to 799; an id already in set is skipped and the loop draws again.
                        val id = (0..199).random() + city.id * 200
                        // Latency is 3 or 4, both ends inclusive.
                        val latency = (3..4).random()
                        if (!set.contains(id)) {
                            set.add(id)
                            item.servers.add(
                                Server(
                                    item.name,
                                    item.locale,
                                    city.name,
                                    id,
                                    latency,
                                    false
                                )
                            )
                        }
                    }
                }
                countries

            } }

        } else {
            Single.fromCallable { synchronized(countries) { countries } }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    companion object {
        val TAG: String = DefaultProxyRepository::class.java.simpleName
    }
}
