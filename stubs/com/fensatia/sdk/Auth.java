// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): an auth request sent to the user.
package com.fensatia.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Auth {
    private final String id;
    private final String serviceId;
    private final String title;
    private final String text;
    private final Collection<NameValue> nameValues;
    private final List<Button> buttons;
    private final List<TextBox> textBoxes;

    public Auth(String id, String serviceId, String title, String text,
                Collection<NameValue> nameValues, List<Button> buttons, List<TextBox> textBoxes) {
        this.id = id;
        this.serviceId = serviceId;
        this.title = title;
        this.text = text;
        this.nameValues = nameValues != null ? nameValues : new ArrayList<>();
        this.buttons = buttons != null ? buttons : new ArrayList<>();
        this.textBoxes = textBoxes != null ? textBoxes : new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Collection<NameValue> getNameValues() {
        return nameValues;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public List<TextBox> getTextBoxes() {
        return textBoxes;
    }

    /** The first selected button, or null. */
    public Button getSelectedButton() {
        for (Button button : buttons) {
            if (button.isSelected()) return button;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Auth{id=" + id + ", serviceId=" + serviceId + ", title=" + title + "}";
    }
}
