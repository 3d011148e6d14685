// Stand-in for the SMS retriever plugin's Google provider (com.andreszs.smsretriever.google.GoogleSMSRetriever).
package com.andreszs.smsretriever.google

import com.andreszs.smsretriever.SMSRetrieverInterface

class GoogleSMSRetriever : SMSRetrieverInterface
