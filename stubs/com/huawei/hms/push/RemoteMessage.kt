// Stand-in for HMS Push Kit's message type (com.huawei.hms.push.RemoteMessage): its data map only.
package com.huawei.hms.push

class RemoteMessage(val dataOfMap: Map<String, String>)
