@file:JvmName("TypeKt")

package com.callanix.optimizer.model

/**
 * The negative values belong to no Type entry; only 0 to 3 do.
 */
const val FlASHLIGHT = -100
const val CLEAR_APP = -200
const val SPEED_UP = 0
const val CLEAN = 1
const val BATTERY_PROTECTION = 2
const val CPU = 3
