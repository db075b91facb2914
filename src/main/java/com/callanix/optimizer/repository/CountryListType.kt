/*
 * Captures the generic List<Country> type so Gson can parse country JSON.
 */
package com.callanix.optimizer.repository

import com.google.gson.reflect.TypeToken
import com.callanix.optimizer.model.proxy.Country

class CountryListType : TypeToken<List<Country>>()
