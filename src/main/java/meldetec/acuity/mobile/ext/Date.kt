/*
 * Formats a Date with a caller-given pattern in the en-ZA locale.
 */
package meldetec.acuity.mobile.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formattedDate(format: String): String {
    val locale = Locale("en", "ZA")
    // A new formatter is built per call, so no formatter is shared across threads.
    val sdf = SimpleDateFormat(format, locale)
    return sdf.format(this)
}

@JvmName("formattedDateOf")
fun formattedDate(date: Date, format: String): String = date.formattedDate(format)
