package meldetec.paragon.plugin.auth

import android.net.Uri
import androidx.annotation.Keep

/*
 * Definition of the network configuration for use with this plugin
 */
@Keep
data class NetworkConfig(val baseUri: Uri)
