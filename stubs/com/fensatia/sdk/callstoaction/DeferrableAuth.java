// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): an auth that may be answered later.
package com.fensatia.sdk.callstoaction;

import com.fensatia.sdk.Auth;
import com.fensatia.sdk.Button;
import com.fensatia.sdk.NameValue;
import com.fensatia.sdk.TextBox;

import java.util.Collection;
import java.util.List;

public class DeferrableAuth extends Auth {
    public DeferrableAuth(String id, String serviceId, String title, String text,
                          Collection<NameValue> nameValues, List<Button> buttons, List<TextBox> textBoxes) {
        super(id, serviceId, title, text, nameValues, buttons, textBoxes);
    }
}
