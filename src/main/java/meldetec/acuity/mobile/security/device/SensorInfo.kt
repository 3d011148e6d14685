package meldetec.acuity.mobile.security.device

import android.hardware.Sensor

import androidx.annotation.Keep

import meldetec.acuity.mobile.security.utils.handleNaNAndInfinite

/**
 * Data class that holds information regarding a sensor for the current device
 *
 * @property  name: String Name of the sensor.
 * @property  vendor: String Sensor vendor.
 * @property  version: Int The version number of the sensor's module.
 * @property  stringType: String The type of sensor as a string.
 * @property  type: Int the generic type of this sensor. One of @see [android.hardware.Sensor]
 * @property  maxRange: Float The maximum range of the sensor in the sensor's unit.
 * @property  resolution: Float The resolution of the sensor in the sensor's unit.
 * @property  power: Float The power in mA used by this sensor while in use
 * @property  minDelay: Int The minimum delay allowed between two events in microsecond or zero if this sensor only returns a value when the data it's measuring changes.
 *
 */
@Keep
data class SensorInfo(
    var name: String,
    var vendor: String,
    var version: Int,
    var stringType: String,
    var type: Int,
    var maxRange: Float,
    var resolution: Float,
    var power: Float,
    var minDelay: Int
) {
    /**
     * maximumRange, resolution and power are passed through handleNaNAndInfinite. If it returns
     * null, the field becomes 0.0f, so a zero here may stand for an unusable reading rather than a
     * measured zero. The other fields are taken from the Sensor as they are.
     */
    constructor(sensor: Sensor) : this(
        sensor.name,
        sensor.vendor,
        sensor.version,
        sensor.stringType,
        sensor.type,
        sensor.maximumRange.handleNaNAndInfinite() ?: 0.0f,
        sensor.resolution.handleNaNAndInfinite() ?: 0.0f,
        sensor.power.handleNaNAndInfinite() ?: 0.0f,
        sensor.minDelay
    )
}
