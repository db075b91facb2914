/*
 * Finds a camera with a flash through the Camera2 CameraManager and wraps its torch behind the
 * Flashlight interface. getFlashlight picks the first camera id whose characteristics report
 * FLASH_INFO_AVAILABLE as true, and fails at once when none does. The returned object keeps that
 * manager and id, so on and off act on the same camera.
 */
package com.callanix.optimizer.utils.flash

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import java.io.IOException

object Factory {

    /**
     * The torch of the first camera that has a flash.
     *
     * @throws RuntimeException when no camera has one or the cameras can't be queried
     */
    fun getFlashlight(context: Context): Flashlight {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = try {
            cameraManager.cameraIdList.firstOrNull {
                // A missing key gives null, which the == true check treats as no flash.
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            }
        } catch (e: CameraAccessException) {
            throw RuntimeException(e)
        } ?: throw RuntimeException("No camera with a flash")
        return TorchFlashlight(cameraManager, cameraId)
    }

    private class TorchFlashlight(
        private val cameraManager: CameraManager,
        private val cameraId: String
    ) : Flashlight {

        override fun turnFlashOn() {
            try {
                cameraManager.setTorchMode(cameraId, true)
            } catch (e: CameraAccessException) {
                // Rethrown as the IOException the interface declares for switching on.
                throw IOException(e)
            }
        }

        /**
         * Access errors while switching off are ignored.
         */
        override fun turnFlashOff() {
            try {
                cameraManager.setTorchMode(cameraId, false)
            } catch (e: CameraAccessException) {
            }
        }
    }
}
