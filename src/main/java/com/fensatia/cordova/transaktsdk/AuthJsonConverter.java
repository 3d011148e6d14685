/*
 * Turns an SDK Auth into the JSONObject sent to the Cordova side: id, title, text and service id,
 * plus arrays built from its name/value pairs, buttons and text boxes. Each helper walks its
 * collection in iteration order and adds one object per element. A JSONException inside a helper
 * stops that loop, and the array built so far is returned, so the rest of the auth is still
 * converted.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Button;
import com.fensatia.sdk.NameValue;
import com.fensatia.sdk.TextBox;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AuthJsonConverter {
    private AuthJsonConverter() {
    }

    static JSONObject convertAuth(Auth auth) {
        // buttons[].label is the exact text a caller must send back as the button choice, since
        // AuthAnswerSetter selects buttons by equal label.
        JSONObject json = JsonHelper.json(
                Entry.get("authId", auth.getId()),
                Entry.get("title", auth.getTitle()),
                Entry.get("text", auth.getText()),
                Entry.get("nameValues", authNameValuesToJson(auth.getNameValues())),
                Entry.get("buttons", authButtonsToJson(auth.getButtons())),
                Entry.get("textBoxes", authTextBoxesToJson(auth.getTextBoxes())),
                Entry.get("serviceId", auth.getServiceId()));
        return json;
    }

    private static JSONArray authNameValuesToJson(Collection<NameValue> nameValues) {
        JSONArray nameValuesJson = new JSONArray();
        try {
            for (NameValue nameValue : nameValues) {
                JSONObject nameValueJson = new JSONObject();
                // org.json's put removes a key whose value is null, so a missing name or value
                // leaves that key out instead of writing null.
                nameValueJson.put("name", nameValue.getName());
                nameValueJson.put("value", nameValue.getValue());
                nameValuesJson.put(nameValueJson);
            }
        } catch (JSONException e) {
        }
        return nameValuesJson;
    }

    private static JSONArray authButtonsToJson(Collection<Button> buttons) {
        JSONArray buttonsJson = new JSONArray();
        try {
            for (Button button : buttons) {
                JSONObject buttonJson = new JSONObject();
                buttonJson.put("label", button.getLabel());
                buttonJson.put("role", button.getRole());
                buttonJson.put("isPinRequired", button.isPinRequired());
                buttonsJson.put(buttonJson);
            }
        } catch (JSONException e) {
        }
        return buttonsJson;
    }

    private static JSONArray authTextBoxesToJson(Collection<TextBox> textBoxes) {
        JSONArray textBoxesJson = new JSONArray();
        try {
            for (TextBox box : textBoxes) {
                // Each box gets its own nested array of constraint strings, kept in the order the
                // box returns them.
                JSONArray constraintsJson = new JSONArray();
                for (String constraint : box.getConstraints()) {
                    constraintsJson.put(constraint);
                }
                JSONObject boxJson = new JSONObject();
                boxJson.put("label", box.getLabel());
                boxJson.put("text", box.getText());
                boxJson.put("maxSize", box.getMaxSize());
                boxJson.put("minSize", box.getMinSize());
                boxJson.put("constraints", constraintsJson);
                textBoxesJson.put(boxJson);
            }
        } catch (JSONException e) {
        }
        return textBoxesJson;
    }
}
