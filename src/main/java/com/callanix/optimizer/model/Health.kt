/*
 * Flags and counts for device health; health starts at 20, every flag false.
 */
package com.callanix.optimizer.model

class Health {
    var health = 20
    var isNeedClean = false
    var isNeedBoost = false
    var isNeedCool = false
    var isNeedBattery = false
    var trashSize: Long = 0
    var isNeedScanThreats = false
    var threatsCount: Long = 0
}
