package com.callanix.optimizer.utils

import com.yandex.metrica.YandexMetrica

/**
 * Screen events, reported through the app's analytics SDK.
 */
object AmplitudeEvent {

    fun reportEvent(event: String, screen: String) {
        YandexMetrica.reportEvent(event, mapOf<String, Any>("screen" to screen))
    }
}
