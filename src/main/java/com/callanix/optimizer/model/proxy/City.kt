/*
 * Names a city and gives the id that sets its server id block.
 */
package com.callanix.optimizer.model.proxy

data class City(
    val name: String,
    val id: Int
)
