// Stand-in for the Instana agent's URLConnection capture (com.instana.android.instrumentation.urlConnection): hands the connection back unchanged and records nothing.
package com.instana.android.instrumentation.urlConnection

import java.net.HttpURLConnection
import java.net.URLConnection

object UrlConnectionInstrumentation {
    @JvmStatic
    fun openConnection(connection: URLConnection): URLConnection = connection

    @JvmStatic
    fun disconnect(connection: HttpURLConnection) = Unit
}
