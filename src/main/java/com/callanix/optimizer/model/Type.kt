/*
 * Maps feature codes to icon, title and description resources. getItems picks random, distinct
 * entries that exclude one given feature.
 */
package com.callanix.optimizer.model

import com.callanix.optimizer.R

const val FLASHLIGHT = -100
const val CLEAR_APP = -200
const val SPEED_UP = 0
const val CLEAN = 1
const val BATTERY_PROTECTION = 2
const val CPU = 3

enum class Type(val iconRes: Int, val titleRes: Int, val descRes: Int, val type: Int) {
    BOOST(R.drawable.ic_rocket, R.string.speed_up_title, R.string.main_boost_desc, SPEED_UP),
    CLEAN(R.drawable.ic_clean, R.string.clean_title, R.string.main_clean_desc, com.callanix.optimizer.model.CLEAN),
    BATTERY(
        R.drawable.ic_battery,
        R.string.battery_title,
        R.string.main_battery_desc,
        BATTERY_PROTECTION
    ),
    COOLER(R.drawable.ic_cpu, R.string.cooler_title, R.string.main_cpu_desc, CPU);

    companion object {
        /**
         * Draws random entries until it has count distinct ones, skipping the excluded type and
         * any entry whose description is the empty string resource. With four entries and one
         * excluded, at most three qualify. A larger count keeps the loop running forever.
         */
        fun getItems(type: Int, count: Int): MutableList<Type> {
            val source = values().filter { it.type != type }
            val list: MutableList<Type> = mutableListOf()
            while (list.size < count) {
                val item = source[source.indices.random()]
                if (!list.contains(item) && item.descRes != R.string.empty)
                    list.add(item)
            }
            return list
        }
    }
}
