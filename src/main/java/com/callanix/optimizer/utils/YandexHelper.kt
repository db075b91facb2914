/*
 * Sends analytics events through YandexMetrica. Each method puts its argument, as written, as the
 * only key of a JSON object with the value "1", and reports it under a fixed event name for its
 * category.
 */
package com.callanix.optimizer.utils

import com.yandex.metrica.YandexMetrica

object YandexHelper {

     fun reportAboutScreen(screen: String) {
         val eventName = "Screen"
         // For example, a screen named Home is sent as {"Home": "1"} under the event name Screen.
         val event = "{\"$screen\": \"1\"}"
        YandexMetrica.reportEvent(eventName, event)
    }

     fun reportAboutAd(ad: String) {
         val eventName = "Ad"
         val event = "{\"$ad\": \"1\"}"
        YandexMetrica.reportEvent(eventName, event)
    }

     fun reportAboutClickAd(event: String) {
         val eventName = "Ad_click"
         val eventToReported: String = "{\"$event\": \"1\"}"
        YandexMetrica.reportEvent(eventName, eventToReported)
    }

     fun reportSub(sub: String) {
         val eventName = "Subscribe"

         val eventToReported: String = "{\"$sub\": \"1\"}"
        YandexMetrica.reportEvent(eventName, eventToReported)
    }


}

/**
 * These are top-level labels declared outside the YandexHelper object.
 */
val INTERSTITIAL = "Интер"

val INTER_OPENED = "Интер открыт"

val NATIVE_OPENED = "Натив показан"
