package com.callanix.optimizer.utils.flash

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import java.io.IOException

object Factory {

    /**
     * The torch of the first camera that has a flash; with none, turning it on throws IOException.
     *
     * @throws RuntimeException when the cameras can't be queried
     */
    fun getFlashlight(context: Context): Flashlight {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = try {
            cameraManager.cameraIdList.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            }
        } catch (e: CameraAccessException) {
            throw RuntimeException(e)
        }
        return TorchFlashlight(cameraManager, cameraId)
    }

    private class TorchFlashlight(
        private val cameraManager: CameraManager,
        private val cameraId: String?
    ) : Flashlight {

        override fun turnFlashOn() {
            if (cameraId == null) throw IOException("No camera with a flash")
            try {
                cameraManager.setTorchMode(cameraId, true)
            } catch (e: CameraAccessException) {
                throw IOException(e)
            }
        }

        override fun turnFlashOff() {
            if (cameraId == null) return
            try {
                cameraManager.setTorchMode(cameraId, false)
            } catch (e: CameraAccessException) {
            }
        }
    }
}
