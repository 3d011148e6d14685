/*
 * Maps message read states to the integer codes 0 and 1, with UNKNOWN at -1 as the fallback.
 */
package com.fensatia.sdk.smartmessage;

public enum SmartMessageStatus {
    UNREAD(Integer.valueOf(0)),
    READ(Integer.valueOf(1)),
    UNKNOWN(Integer.valueOf(-1));
    
    private Integer value;

    private SmartMessageStatus(Integer num) {
        this.value = num;
    }

    public final Integer getValue() {
        return this.value;
    }

    /**
     * Scans the constants in order, so 5 returns UNKNOWN through the fallback and -1 matches
     * UNKNOWN directly; a null argument throws NullPointerException at equals.
     */
    public static SmartMessageStatus fromInteger(Integer num) {
        for (SmartMessageStatus smartMessageStatus : values()) {
            if (num.equals(smartMessageStatus.getValue())) {
                return smartMessageStatus;
            }
        }
        return UNKNOWN;
    }
}
