// Stand-in for the FIDO client SDK (com.qualevik.fido.client, not served): parses and checks UAF messages.
package com.qualevik.fido.client.sdk.uaf;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevik.fido.client.sdk.model.UafProtocolMessageBase;

public class UafMessageUtils {

    public enum OpDirection { Request, Response }

    /** Parses a UAF message array; each entry needs a header with op, and a request a challenge. */
    public static UafProtocolMessageBase[] validateUafMessage(String message, OpDirection direction, Object policy) {
        JsonArray array = JsonParser.parseString(message).getAsJsonArray();
        if (array.size() == 0) {
            throw new IllegalArgumentException("empty UAF message");
        }
        UafProtocolMessageBase[] messages = new Gson().fromJson(array, UafProtocolMessageBase[].class);
        for (int i = 0; i < messages.length; i++) {
            JsonObject entry = array.get(i).getAsJsonObject();
            if (messages[i].header == null || messages[i].header.op == null) {
                throw new IllegalArgumentException("UAF message without header.op");
            }
            if (direction == OpDirection.Request && messages[i].header.op != com.qualevik.fido.client.sdk.model.Operation.Dereg && !entry.has("challenge")) {
                throw new IllegalArgumentException("UAF request without challenge");
            }
        }
        return messages;
    }
}
