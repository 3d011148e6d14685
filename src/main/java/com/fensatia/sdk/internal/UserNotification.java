/*
 * The pair can be built from a setRegisterListener, from a setViewTranslationCallback.getAuthId
 * attachment or from two strings. Either field may be null. equals, hashCode and toString all
 * depend on both fields.
 */
package com.fensatia.sdk.internal;

import java.util.Objects;

/* Simple immutable implementation of the name-value pair interface. */
public final class UserNotification implements com.fensatia.sdk.NameValue {
    private final java.lang.String name;
    private final java.lang.String value;

    UserNotification(setRegisterListener customField) {
        this.name = customField.AppMultifactor;
        this.value = customField.valueOf;
    }

    UserNotification(setViewTranslationCallback.getAuthId attachment) {
        this.name = attachment.valueOf();
        this.value = attachment.values();
    }

    public UserNotification(java.lang.String name, java.lang.String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final java.lang.String getName() {
        return name;
    }

    @Override
    public final java.lang.String getValue() {
        return value;
    }

    @Override
    public final java.lang.String toString() {
        return "NameValue{"
                + "name='" + name + '\''
                + ", value='" + value + '\''
                + '}';
    }

    @Override
    public final boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so comparing getClass() accepts exactly the same objects as an
        // instanceof check would.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserNotification userNotification = (UserNotification) o;
        // Objects.equals treats two nulls as equal, so ("a", null) equals ("a", null).
        return Objects.equals(name, userNotification.name) &&
                Objects.equals(value, userNotification.value);
    }

    @Override
    public final int hashCode() {
        int rc;
        
        // Objects.hash accepts null fields and stays consistent with equals.
        rc = Objects.hash(name, value);
        return rc;
    }
}
