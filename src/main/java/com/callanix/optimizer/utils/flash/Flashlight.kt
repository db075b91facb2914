/*
 * Torch control; only switching on declares IOException for failure.
 */
package com.callanix.optimizer.utils.flash

import java.io.IOException

interface Flashlight {

    @Throws(IOException::class)
    fun turnFlashOn()

    fun turnFlashOff()
}
