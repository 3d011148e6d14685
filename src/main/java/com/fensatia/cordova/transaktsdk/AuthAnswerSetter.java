/*
 * Copies a parsed answer onto an SDK Auth before it is sent: buttons whose label matches the
 * answer's text are selected and, where required, given the PIN; text-box responses are then
 * filled in by position when an array was supplied.
 */
package com.fensatia.cordova.transaktsdk;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Button;
import com.fensatia.sdk.TextBox;

import java.util.List;

import org.json.JSONArray;

class AuthAnswerSetter {
    private AuthAnswerSetter() {
    }

    static void setAuthAnswerFromJson(Auth auth, AuthAnswerParameters authAnswer) {
        setButtonResponse(auth, authAnswer);
        JSONArray textBoxesJson = authAnswer.getTextBoxes();
        if (hasTextBoxes(textBoxesJson)) {
            setTextBoxResponses(auth, textBoxesJson);
        }
    }

    private static void setButtonResponse(Auth auth, AuthAnswerParameters authAnswer) {
        String buttonText = authAnswer.getButtonText();
        String pin = authAnswer.getPin();
        // Every button with an equal label is selected, so duplicate labels select several; if
        // none match, nothing is selected.
        for (Button button : auth.getButtons()) {
            if (button.getLabel().equals(buttonText)) {
                button.select();
                if (button.isPinRequired() && isPinSet(pin)) {
                    button.setPin(pin);
                }
            }
        }
    }

    private static boolean isPinSet(String pin) {
        // A Java null and the literal text "null" both count as no PIN.
        return pin != null && !pin.equals("null");
    }

    private static void setTextBoxResponses(final Auth auth, final JSONArray textBoxesJson) {
        List<TextBox> textBoxes = auth.getTextBoxes();
        // Runs over the SDK's boxes, not the JSON: with 3 boxes and ["a"], the responses become
        // "a", "", ""; extra JSON entries are ignored.
        for (int i = 0; i < auth.getTextBoxes().size(); i++) {
            String response = textBoxesJson.optString(i, "");
            TextBox currentSDKTextBox = textBoxes.get(i);
            currentSDKTextBox.setUserResponse(response);
        }
    }

    private static boolean hasTextBoxes(JSONArray textBoxesJson) {
        return textBoxesJson != null;
    }
}
