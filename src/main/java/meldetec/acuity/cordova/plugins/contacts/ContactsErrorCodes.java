/*
 * Defines the contacts error kinds, each with a fixed integer code from 0 to 9, and maps each kind
 * to a message for the user through messageString.
 */
package meldetec.acuity.cordova.plugins.contacts;

public enum ContactsErrorCodes {

    PermissionDenied(0),
    NoSearchOptions(1),
    ContactNotFound(2),
    ContactWithIDNotFound(3),
    CantactObjectNotFound(4),
    ContactObjectTypeError(5),
    ContactInvalidType(6),
    NoContactID(7),
    SystemSettingsError(8),
    UnknownError(9);

    /**
     * Codes follow declaration order from 0, so for every constant value equals ordinal().
     */
    public final int value;

    ContactsErrorCodes(int value) {
        this.value = value;
    }

    /**
     * Returns one fixed message per constant. CantactObjectNotFound and ContactInvalidType share
     * the same text, so the message alone cannot tell them apart. A null argument throws
     * NullPointerException at the switch, and no current constant reaches the default branch.
     */
    public static String messageString(ContactsErrorCodes errorCodes){
        switch (errorCodes){
            case PermissionDenied:
                return "Unfortunately you denied Acme Wallet access to your Contacts, please give Acme Wallet Access to your Contacts to use this feature";
            case NoSearchOptions:
                return "Please provide search options";
            case ContactNotFound:
                return "Contact not found";
            case ContactWithIDNotFound:
                return "Can't find contact with provided id";
            case CantactObjectNotFound:
                return "Please provide a valid contact object";
            case ContactObjectTypeError:
                return "Contact object must have an 'id' property of type String";
            case ContactInvalidType:
                return "Please provide a valid contact object";
            case NoContactID:
                return  "Please provide contact id";
            case SystemSettingsError:
                return "Couldn't navigate user to App Settings";
            case UnknownError:
                return "This message will be dynamic and display the message from the operating system.";
            default:
                return "Unknown error";
        }
    }
}
