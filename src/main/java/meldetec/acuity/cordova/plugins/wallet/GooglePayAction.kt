package meldetec.acuity.cordova.plugins.wallet

/**
 * Enum class containing actions to be dispatched to this plugin.
 */
enum class GooglePayAction {
    /**
     * Declaration order fixes each constant's ordinal, so reordering shifts ordinal() for later
     * entries.
     */
    GET_ACTIVE_WALLET_ID,
    GET_STABLE_HARDWARE_ID,
    GET_TOKEN_STATUS,
    IS_TOKENIZED,
    LIST_TOKENS,
    TOKENIZE,
    PUSH_TOKENIZE,
    REQUEST_SELECT_TOKEN,
    REQUEST_DELETE_TOKEN,
    IS_NFC_SUPPORTED,
    IS_GOOGLE_PAY_DEFAULT_NFC_PAYMENT_APP,
    SET_GOOGLE_PAY_DEFAULT_NFC_PAYMENT_APP,
    VIEW_TOKEN,
    CREATE_WALLET
}
