/*
 * Holds a notification's type and text, copied once from the constructor argument, and exposes
 * them through the Notify interface. Each accessor also updates two static counters that every
 * instance shares. Starting from toggleA 0 and toggleB 1, every write keeps toggleA even and
 * toggleB odd when calls run one after another, so the throw branches in getText and toString are
 * not reached in that case.
 */
package com.fensatia.sdk.internal;

final class UserNotificationSyncListener implements com.fensatia.sdk.Notify {
    // Shared call counters; their parity decides whether getText and toString return or throw.
    private static int toggleA;
    private static int toggleB = 1;

    private String type;
    private String text;

    /**
     * Reads the argument's AppMultifactor as the type and its valueOf as the text; nothing shown
     * reassigns them later.
     */
    UserNotificationSyncListener(getServiceForOfflineAuth userNotificationSync) {
        this.type = userNotificationSync.AppMultifactor;
        this.text = userNotificationSync.valueOf;
    }

    @Override
    public final String getType() {
        // toggleB is written twice here and the second write wins, e.g. toggleA 0 gives 21 and
        // then 7.
        int next = toggleA + 21;
        toggleB = next % 128;
        int next2 = next % 2;
        String str = this.type;
        int next3 = toggleA + 7;
        toggleB = next3 % 128;
        int next4 = next3 % 2;
        return str;
    }

    @Override
    public final String getText() {
        int next = toggleB + 35;
        toggleA = next % 128;
        int next2 = next % 2;
        String str = this.text;
        // Adding 33 to an odd toggleB gives an even sum, e.g. 33 + 1 = 34, so the text is
        // returned.
        int next3 = 33 + toggleB;
        toggleA = next3 % 128;
        if (!(next3 % 2 != 0)) {
            return str;
        }
        throw new NullPointerException();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Notify{type='");
        sb.append(this.type);
        sb.append('\'');
        sb.append(", text='");
        sb.append(this.text);
        sb.append('\'');
        sb.append('}');
        String sb2 = sb.toString();
        // An even toggleA plus 57 is odd, e.g. 0 + 57 = 57, so the built string is returned.
        int next = toggleA + 57;
        toggleB = next % 128;
        if (next % 2 != 0) {
            return sb2;
        }
        throw new NullPointerException();
    }
}
