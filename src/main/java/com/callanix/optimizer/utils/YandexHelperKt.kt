@file:JvmName("YandexHelperKt")

package com.callanix.optimizer.utils

/**
 * These are not const, so Java reaches them through getters on YandexHelperKt.
 */
val INTERSTITIAL = "Интер"

val INTER_OPENED = "Интер открыт"

val NAIVE_OPENED = "Натив показан"
