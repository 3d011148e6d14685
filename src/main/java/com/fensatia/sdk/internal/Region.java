/*
 * Holds a text box description read from a setLogger builder: a label, text, size bounds and a
 * constraint list decoded from a packed integer, plus a user response that callers fill in through
 * setUserResponse. The constructor copies the builder fields once, so later builder changes are
 * not seen. The getters read those fields, while the shared static counters change on every call,
 * and their parity can make a getter throw. toString prints every field except the user response.
 */
package com.fensatia.sdk.internal;

import com.fensatia.sdk.TextBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Region implements TextBox {
    // Rolling counters that only drive opaque branch selection.
    private static int textSequence = 1;
    private static int idSequence;
    private java.lang.String label;
    private java.lang.String userResponse;
    private java.lang.String text;
    private int maxSize;
    private int minSize;
    private List<java.lang.String> constraints;

    Region(setLogger builder) {
        this.label = builder.AppMultifactor;
        this.text = builder.getChallenge;
        this.minSize = builder.values;
        this.maxSize = builder.getAuthId;
        // The decoded list is wrapped as unmodifiable, so callers of getConstraints cannot alter
        // it.
        this.constraints = Collections.unmodifiableList(buildConstraints(builder.valueOf));
        // Starting with a non-null value lets getUserResponse return a string before any response
        // is set.
        this.userResponse = "";
    }

    @Override
    public final java.lang.String getLabel() {
        // With idSequence 0 the sum is 9, which is odd, so the label is returned; an even sum
        // throws NullPointerException.
        int current = idSequence;
        int i = current + 9;
        textSequence = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        textSequence = (current + 89) % 128;
        return this.label;
    }

    @Override
    public final java.lang.String getText() {
        int i = (textSequence + 115) % 128;
        idSequence = i;
        java.lang.String str = this.text;
        textSequence = (i + 93) % 128;
        return str;
    }

    @Override
    public final int getMinSize() {
        int current = textSequence;
        idSequence = (current + 75) % 128;
        int i = this.minSize;
        idSequence = (current + 111) % 128;
        return i;
    }

    @Override
    public final int getMaxSize() {
        int current = textSequence;
        idSequence = (current + 53) % 128;
        int i = this.maxSize;
        int next = current + 125;
        idSequence = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return i;
    }

    @Override
    public final List<java.lang.String> getConstraints() {
        int i = (idSequence + 43) % 128;
        textSequence = i;
        List<java.lang.String> list = this.constraints;
        int next = i + 125;
        idSequence = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return list;
    }

    @Override
    public final void setUserResponse(java.lang.String userResponse) {
        int i = idSequence + 79;
        textSequence = i % 128;
        if (i % 2 != 0) {
            this.userResponse = userResponse;
        } else {
            this.userResponse = userResponse;
            throw null;
        }
    }

    @Override
    public final java.lang.String getUserResponse() {
        // The response comes back only when textSequence + 39 is even and the follow-up sum is
        // odd. For example, textSequence 1 gives 40, then 40 + 63 = 103, so the value is returned.
        int i = textSequence + 39;
        int next = i % 128;
        idSequence = next;
        if (i % 2 != 0) {
            throw null;
        }
        java.lang.String response = this.userResponse;
        next += 63;
        textSequence = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return response;
    }

    /**
     * Decodes the packed constraint value: the low 16 bits choose one base input type from 0 to 5,
     * and any other value adds none. Bits 16 through 21 then each add one flag in a fixed order.
     * For example, 65538 (65536 + 2) gives [numeric, password], and 131072 alone gives [any,
     * uneditable].
     */
    private static List<java.lang.String> buildConstraints(int i) {
        int i2 = 65535 & i;
        List<java.lang.String> arrayList = new ArrayList<>();
        switch (i2) {
            case 0:
                arrayList.add("any");
                break;
            case 1:
                arrayList.add("emailaddr");
                break;
            case 2:
                arrayList.add("numeric");
                break;
            case 3:
                arrayList.add("phonenumber");
                break;
            case 4:
                arrayList.add("url");
                break;
            case 5:
                arrayList.add("decimal");
                break;
        }
        if ((65536 & i) == 65536) {
            idSequence = (textSequence + 79) % 128;
            arrayList.add("password");
        }
        if ((131072 & i) == 131072) {
            arrayList.add("uneditable");
            idSequence = (textSequence + 103) % 128;
        }
        if ((262144 & i) == 262144) {
            arrayList.add("sensitive");
            textSequence = (idSequence + 21) % 128;
        }
        if ((524288 & i) == 524288) {
            arrayList.add("non_predictive");
        }
        if ((1048576 & i) == 1048576) {
            arrayList.add("initial_caps_word");
        }
        // This last flag also checks parity. When textSequence + 23 is odd, the method throws
        // NullPointerException after adding the flag, so constructing the Region fails.
        if ((i & 2097152) == 2097152) {
            int next = textSequence + 23;
            idSequence = next % 128;
            arrayList.add("initial_caps_sentence");
            if (next % 2 != 0) {
                throw null;
            }
        }
        return arrayList;
    }

    /**
     * The user response is not part of this string, only the builder-supplied fields.
     */
    @Override
    public final java.lang.String toString() {
        StringBuilder sb = new StringBuilder("TextBox{label='");
        sb.append(this.label);
        sb.append('\'');
        sb.append(", text='");
        sb.append(this.text);
        sb.append('\'');
        sb.append(", minSize=");
        sb.append(this.minSize);
        sb.append(", maxSize=");
        sb.append(this.maxSize);
        sb.append(", constraints=");
        sb.append(this.constraints);
        sb.append('}');
        java.lang.String stringBuilder = sb.toString();
        textSequence = (idSequence + 79) % 128;
        return stringBuilder;
    }
}
