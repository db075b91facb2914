package com.callanix.optimizer.model

import com.callanix.optimizer.R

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
         * Returns count distinct entries other than type, skipping those whose description is
         * R.string.empty. count must not exceed the number of eligible entries, or the loop never
         * ends.
         */
        fun getItems(type: Int, count: Int): MutableList<Type> {
            val souce = values().filter { it.type != type }
            val list: MutableList<Type> = mutableListOf()
            while (list.size < count) {
                // Picks at random and retries on duplicates, so list order is random.
                val item = souce[souce.indices.random()]
                if (!list.contains(item) && item.descRes != R.string.empty)
                    list.add(item)
            }
            return list
        }
    }
}
