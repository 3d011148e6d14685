// Stand-in for the push plugin's HMS provider (com.adobe.phonegap.push.huawei.HMSPushImpl): see StandInPushProvider.
package com.adobe.phonegap.push.huawei

import com.adobe.phonegap.push.common.StandInPushProvider

class HMSPushImpl : StandInPushProvider()
