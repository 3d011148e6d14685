// Stand-in for the SMS retriever plugin's Huawei provider (com.andreszs.smsretriever.huawei.HuaweiSMSRetriever).
package com.andreszs.smsretriever.huawei

import com.andreszs.smsretriever.SMSRetrieverInterface

class HuaweiSMSRetriever : SMSRetrieverInterface
