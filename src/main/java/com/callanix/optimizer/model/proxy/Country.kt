/*
 * Groups a country's locale, cities and generated servers with mutable expanded and selected
 * flags.
 */
package com.callanix.optimizer.model.proxy

import java.util.ArrayList

class Country(
    val name: String,
    val locale: String,
    val cities: Array<City> = arrayOf(),
    var isExpanded: Boolean = true,
    var isSelected: Boolean = false,
    var servers: ArrayList<Server> = ArrayList()
)
