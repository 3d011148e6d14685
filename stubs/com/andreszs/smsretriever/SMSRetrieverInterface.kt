// Stand-in for the SMS retriever plugin's provider interface (com.andreszs.smsretriever); nothing in this app calls a member of it.
package com.andreszs.smsretriever

interface SMSRetrieverInterface
