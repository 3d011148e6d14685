/*
 * Holds app and device details as a kotlinx-serializable value whose private properties are read
 * only by serialization, equality and toString.
 */
package meldetec.acuity.mobile.device.binding.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * iosTouch defaults to false, so Android callers can omit it.
 */
@Keep
@Serializable
data class RegistrationDeviceInfo(
    private val appVersion: String,
    private val osType: String,
    private val osVersion: String,
    private val deviceMake: String,
    private val deviceModel: String,
    private val androidFingerprint: Boolean,
    private val iosTouch: Boolean = false
)
