// Stand-in for the Instana agent's URLConnection capture (com.instana.android.instrumentation.urlConnection): hands the connection back unchanged.
package com.instana.android.instrumentation.urlConnection

import java.net.URLConnection

object UrlConnectionInstrumentation {
    @JvmStatic
    fun openConnection(connection: URLConnection): URLConnection = connection
}
