/*
 * Gathers a summary of the device's cameras from the camera2 CameraManager into a Camera value.
 * getCameraInfo is the only public entry and calls each private probe in turn. Every probe fetches
 * the camera service afresh and wraps its camera queries in runCatching. A failed query then falls
 * back to 0, an empty list or "unknown", so one failure does not stop the rest. Yes/no answers are
 * the strings "true", "false" or "unknown" rather than booleans. Rear and front lists come from
 * the first camera of that facing that reports a stream configuration map.
 */
package meldetec.acuity.mobile.device.helpers

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Log
import meldetec.acuity.mobile.security.device.Camera

object CameraUtil {

    /**
     * Counts all camera ids reported; an exception while listing is logged and yields 0.
     */
    private fun getNumberOfCameras(context: Context): Int {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        return runCatching {
            cameraManager.cameraIdList.size
        }.getOrElse {
            Log.e(this::class.java.name, it.message.orEmpty())
            0
        }
    }

    /**
     * Returns JPEG output sizes as "WIDTHxHEIGHT" strings, e.g. a 1920 by 1080 size becomes
     * "1920x1080". They come from the first camera facing cameraType that has a stream
     * configuration map. No match, or any exception, gives an empty list.
     */
    private fun getSupportedCameraSizes(context: Context, cameraType: Int): List<String> {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        return runCatching {
            var supportedSizes = emptyList<String>()

            val jpegOutputFormat = ImageFormat.JPEG
            loop@ for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val cameraLensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)

                if (cameraLensFacing != null && cameraLensFacing == cameraType) {
                    val streamConfigurationMap =
                        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)

                    if (streamConfigurationMap != null) {
                        supportedSizes = streamConfigurationMap.getOutputSizes(jpegOutputFormat)
                            .map { "${it.width}x${it.height}" }

                        // The labelled break ends the id loop, so later cameras with the same
                        // facing are never read.
                        break@loop
                    }
                }
            }

            supportedSizes
        }.getOrElse {
            Log.e(this::class.java.name, it.message.orEmpty())
            emptyList()
        }
    }

    /**
     * Uses the same search as getSupportedCameraSizes but returns the raw ImageFormat integer
     * codes of the first matching camera. On failure it prints a stack trace instead of logging,
     * then returns an empty list.
     */
    private fun getSupportedImageFormats(context: Context, lensFacing: Int): List<Int> {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        return runCatching {
            var supportedImageFormats = emptyList<Int>()
            for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val currentFacing =
                    characteristics.get(CameraCharacteristics.LENS_FACING)
                if (currentFacing != null && currentFacing == lensFacing) {
                    val streamConfigurationMap =
                        characteristics.get(
                            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                        )
                    if (streamConfigurationMap != null) {
                        supportedImageFormats = streamConfigurationMap.outputFormats.toList()
                        break
                    }
                }
            }
            supportedImageFormats
        }.getOrElse {
            it.printStackTrace()
            emptyList()
        }
    }

    /**
     * Returns "true" as soon as any camera lists an autofocus mode other than off. Any exception
     * gives "unknown".
     */
    private fun hasAutofocus(context: Context): String {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        return runCatching {
            var hasAutofocus = "false"
            for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val cameraAutofocusAvailableModes =
                    characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)

                // A camera whose mode list is missing counts as lacking autofocus, so if no camera
                // reports modes the answer is "false".
                if (cameraAutofocusAvailableModes != null &&
                    cameraAutofocusAvailableModes.any { it != CameraCharacteristics.CONTROL_AF_MODE_OFF }) {
                    hasAutofocus = "true"
                    break
                }
            }

            hasAutofocus
        }.getOrElse {
            "unknown"
        }
    }

    /**
     * Returns "true" when any camera reports flash available. A null entry fails the == true test,
     * so only an explicit true counts. An exception gives "unknown" without logging.
     */
    private fun hasFlash(context: Context): String {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        return runCatching {
            var hasFlash = "false"
            for (cameraId in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                val flashAvailable =
                    characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)

                if (flashAvailable == true) {
                    hasFlash = "true"
                    break
                }
            }

            hasFlash
        }.getOrElse {
            "unknown"
        }
    }

    /**
     * Any camera with front lens facing gives "true"; any stops at the first hit. An exception
     * while reading characteristics is logged and gives "unknown".
     */
    private fun hasFrontCamera(context: Context): String {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        return runCatching {
            val hasFrontCamera = cameraManager.cameraIdList.any { cameraId ->
                cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_FRONT
            }

            if (hasFrontCamera) "true" else "false"

        }.getOrElse {
            Log.e(this::class.java.name, it.message.orEmpty())
            "unknown"
        }
    }

    /**
     * Mirrors hasFrontCamera but checks for LENS_FACING_BACK.
     */
    private fun hasRearCamera(context: Context): String {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        return runCatching {
            val hasRearCamera = cameraManager.cameraIdList.any { cameraId ->
                cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_BACK
            }

            if (hasRearCamera) "true" else "false"
        }.getOrElse {
            Log.e(this::class.java.name, it.message.orEmpty())
            "unknown"
        }
    }

    /**
     * Runs the probes one after another, and each one rescans all camera ids, so the id list is
     * walked several times per call. Formats are computed before sizes, but the Camera constructor
     * receives sizes first for each facing.
     */
    fun getCameraInfo(context: Context): Camera {
        val numberOfCameras = getNumberOfCameras(context)

        val hasRearCamera = hasRearCamera(context)
        val hasFrontCamera = hasFrontCamera(context)
        val hasAutofocus = hasAutofocus(context)
        val hasFlash = hasFlash(context)

        val rearCameraImageFormats = getSupportedImageFormats(context, CameraCharacteristics.LENS_FACING_BACK)
        val rearCameraSizes = getSupportedCameraSizes(context, CameraCharacteristics.LENS_FACING_BACK)

        val frontCameraImageFormats = getSupportedImageFormats(context, CameraCharacteristics.LENS_FACING_FRONT)
        val frontCameraSizes = getSupportedCameraSizes(context, CameraCharacteristics.LENS_FACING_FRONT)

        return Camera(numberOfCameras, hasRearCamera, hasFrontCamera, hasAutofocus, hasFlash,
            rearCameraSizes, rearCameraImageFormats,
            frontCameraSizes, frontCameraImageFormats)
    }
}
