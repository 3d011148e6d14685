@file:JvmName("FloatKt")

package meldetec.acuity.mobile.security.utils

/**
 * Safely converts a Float to null if it's NaN or Infinite
 * @receiver The Float to check
 * @return null if the value is NaN or Infinite, otherwise the Float value
 */
fun Float.handleNaNAndInfinite(): Float? = if (this.isNaN() || this.isInfinite()) null else this
