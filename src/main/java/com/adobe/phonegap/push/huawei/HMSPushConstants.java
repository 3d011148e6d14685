/*
 * Shared string names for push operations and for the keys of push payload fields.
 */
package com.adobe.phonegap.push.huawei;

/**
 * Because this is an interface, every field is implicitly public static final. A class
 * implementing it can use these names without qualifying them.
 */
public interface HMSPushConstants {
    // action
    public static final String INITIALIZE = "init";

    public static final String ACTION_GET_TOKEN = "getToken";

    public static final String ACTION_SUBSCRIBE = "subscribe";

    public static final String ACTION_UNSUBSCRIBE = "unsubscribe";

    public static final String ACTION_TURN_OFF_PUSH = "turnOffPush";

    public static final String ACTION_TURN_ON_PUSH = "turnOnPush";

    public static final String ACTION_ON_MESSAGE_RECEIVED = "onMessageReceived";

    public static final String ACTION_DELETE_AAID = "deleteAAID";

    public static final String ACTION_DELETE_TOKEN = "deleteToken";

    public static final String ACTION_ENABLE_AUTO_INIT= "enableAutoInit";

    public static final String ACTION_DISABLE_AUTO_INIT = "disableAutoInit";

    public static final String ACTION_IS_AUTO_INIT_ENABLED = "isAutoInitEnabled";

    public static final String ACTION_GET_AAID = "getAAID";

    public static final String ACTION_GET_ID = "getID";

    public static final String ACTION_GET_CREATION_TIME = "getCreationTime";

    public static final String ACTION_TEST = "test";

    // keys
    public static final String COLOR = "color";

    public static final String REGISTRATION_ID = "registrationId";

    public static final String REGISTRATION_TYPE = "registrationType";

    public static final String FROM = "from";

    public static final String MESSAGE = "message";

    public static final String TITLE = "title";

    public static final String BADGE = "badge";

    public static final String ICON = "icon";

}
