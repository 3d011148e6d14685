// Stand-in for the Fensatia push-auth SDK (com.fensatia.sdk, public API): button of an auth; remembers the selection and the PIN.
package com.fensatia.sdk;

public class Button {
    private final String label;
    private final String role;
    private final boolean pinRequired;
    private boolean selected;
    private String pin;

    public Button(String label, String role, boolean pinRequired) {
        this.label = label;
        this.role = role;
        this.pinRequired = pinRequired;
    }

    public String getLabel() {
        return label;
    }

    public String getRole() {
        return role;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public void select() {
        selected = true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }
}
