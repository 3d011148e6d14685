/*
 * Describes the device cameras: their count, rear and front camera text, autofocus and flash text,
 * and each camera's supported sizes as strings and formats as integer codes.
 */
package meldetec.acuity.mobile.security.device

import androidx.annotation.Keep

@Keep
data class Camera (
        val numberOfCameras: Int,
        val rearCamera: String,
        val frontCamera: String,
        val autoFocus: String,
        val flash: String,
        val rearCameraSupportedSizes: List<String>,
        val rearCameraSupportedFormats: List<Int>,
        val frontCameraSupportedSizes: List<String>,
        val frontCameraSupportedFormats: List<Int>
)
