// Stand-in for the push plugin's Firebase provider (com.adobe.phonegap.push.google.GooglePushImpl): see StandInPushProvider.
package com.adobe.phonegap.push.google

import com.adobe.phonegap.push.common.StandInPushProvider

class GooglePushImpl : StandInPushProvider()
