/*
 * Collects the string constants shared across the plugin: the log tag, the keys of default
 * callbacks, and the JSON keys used both to read arguments from JavaScript and to build results
 * sent back. Changing a key's value changes the JSON contract with the JavaScript side, so both
 * sides must change together.
 */
package com.fensatia.cordova.transaktsdk;

/**
 * Holds all the strings used for maps, keys and logging
 */
class StringConstants {

    private StringConstants() {
		//empty private constructor for utility class
    }

    /**
     * This equals the literal tag that several listeners pass to Log directly, so changing it here
     * would split the plugin's log output across two tags.
     */
    static final String LOG_TAG = "TransaktSDKPlugin";
    static final String DEFAULT_AUTH_CALLBACK = "defaultFensatiaAuthCallback";
    /**
     * PluginTDataListener.setCallbackContext stores its context under this key; an identifier from
     * JavaScript arguments equal to this string would replace or remove that default.
     */
    static final String DEFAULT_TDATA_CALLBACK = "defaultFensatiaTDataCallback";

    static final String AUTH_ID = "authId";
    static final String ID = "id";
    static final String TITLE = "title";
    static final String TEXT = "text";
    static final String IS_PIN_REQUIRED = "isPinRequired";
    static final String LOCKED_DATA = "lockedData";
    static final String UNLOCKED_DATA = "unlockedData";
    static final String SERVICE_NAME = "serviceName";
    static final String CONSTRAINTS = "constraints";
    static final String ACTION = "action";
    static final String EXPIRES_IN_MILLIS = "expiresInMillis";
    static final String TIMESTEP_SECONDS = "timestepSeconds";
    static final String CHALLENGE = "challenge";
    static final String VERSION = "version";
    static final String BUTTONS = "buttons";
    static final String NAME_VALUES = "nameValues";
    static final String NAME = "name";
    static final String VALUE = "value";
    static final String LABEL = "label";
    static final String MIN_LENGTH = "minLength";
    static final String MAX_LENGTH = "maxLength";
    static final String OS_PRIVILEGE = "osPrivilege";
    /**
     * Matches the literal "serviceId" key used in PluginTDataListener and
     * PluginTrustTokenCallback, so both styles produce the same key.
     */
    static final String SERVICE_ID = "serviceId";
    static final String PAYLOAD = "payload";
    static final String REGISTERED_SERVICES = "registeredServices";
    static final String TRUSTED_CERTIFICATES = "trustedCertificates";
    /**
     * Read as the push config type by PushConfigUpdater and written as the result type by
     * PushMessageProcessor.
     */
    static final String TYPE = "type";
    static final String USER_NOTIFICATION = "userNotification";
    static final String CREATION_TIMESTAMP = "creationTimestamp";
    static final String EXPIRY_TIMESTAMP  = "expiryTimestamp";
    static final String USER_NOTIFICATIONS = "userNotifications";
    static final String ADDED_USER_NOTIFICATIONS = "addedUserNotifications";
    static final String REMOVED_IDS = "removedIds";
    static final String EM_CERT_ID = "emCertId";
    static final String MIN_SIZE = "minSize";
    static final String MAX_SIZE = "maxSize";
    /**
     * The push message argument whose value is a JSON string that PushMessageProcessor parses
     * again.
     */
    static final String DATA = "data";
    static final String SYNC_STATE = "syncState";
    static final String CALL_TO_ACTION = "callToAction";
    static final String ADDED_CALLS_TO_ACTION = "addedCallsToAction";
    static final String CALLS_TO_ACTION = "callsToAction";
    static final String TEXT_BOXES = "textBoxes";
    static final String LENGTH = "length";
    /**
     * These four values go under the EVENT key in sync listener results.
     */
    static final String ON_COMPLETE = "onComplete";
    static final String ON_ERROR = "onError";
    static final String ON_START = "onStart";
    static final String ON_UPDATE = "onUpdate";
    static final String EVENT = "event";
    /**
     * ERROR and ERROR_DESCRIPTION together form the error object in replies; error_description is
     * snake case, unlike most keys here, and matches the literal used in PluginTrustTokenCallback.
     */
    static final String ERROR = "error";
    static final String ERROR_DESCRIPTION = "error_description";
    static final String REGISTERED = "registered";
    static final String TOKEN = "token";
    static final String ROLE = "role";
    static final String SCOPE = "scope";
    /**
     * FENSATIA, UUID and ENCRYPTED_PAYLOAD are the push data fields PushMessageConverter keeps.
     */
    static final String FENSATIA = "fensatia";
    static final String UUID = "uuid";
    static final String ENCRYPTED_PAYLOAD = "encrypted_payload";
    static final String TRANSAKT_SDK = "TransaktSDK";
    static final String CERTIFICATE_CHAIN = "certificateChain";
    /**
     * BYTE_REPRESENTATION and DESCRIPTOR are the fields of the attestation request object.
     */
    static final String BYTE_REPRESENTATION = "byteRepresentation";
    static final String DESCRIPTOR = "descriptor";
    /**
     * Read together with TOKEN and TYPE from the push config argument.
     */
    static final String SENDER_ID = "senderId";

    static final String CONNECTED = "connected";
    static final String PING = "ping";

    static final String SMART_MESSAGE_STATUS = "smartMessageStatus";
    static final String SENT = "sent";

    static final String PIN_ENABLED = "pinEnabled";
}
