// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): a UAF protocol message (header only).
package com.qualevik.fido.client.sdk.model;

import com.google.gson.JsonObject;

public class UafProtocolMessageBase {
    public OperationHeader header;

    public static class OperationHeader {
        public Operation op;
        public JsonObject upv;
        public String appID;
        public String serverData;
    }
}
