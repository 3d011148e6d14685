/*
 * Splits the challenge value of the second argument into byte chunks and passes each chunk through
 * the first argument's AppMultifactor call. Each result is joined onto an accumulating array with
 * getPointerIcon.getChallenge. Any listed cryptographic exception from the loop becomes a
 * SecureDataFailed. The static counters change on each iteration but never affect the returned
 * bytes.
 */
package com.fensatia.sdk.internal;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class UserNotificationSyncState {
    private static int stateA = 1;
    private static int stateB = 0;

    public static byte[] getAuthId(setPaddingRelative notifyManagerData, setViewTranslationCallback.getTitle userNotificationSyncHold) throws com.fensatia.sdk.SecureDataFailed {
        // This split runs before the try, so only failures inside the loop are converted.
        byte[][] split = getPointerIcon.AppMultifactor(userNotificationSyncHold.getChallenge().valueOf());
        try {
            // The first chunk is joined onto a zero-length array; an empty split returns it
            // unchanged.
            byte[] bArr = new byte[0];
            int length = split.length;
            int i = 0;
            while (true) {
                if (!(i < length)) {
                    break;
                }
                int next = stateA + 109;
                stateB = next % 128;
                int i1 = next % 2;
                bArr = getPointerIcon.getChallenge(bArr, notifyManagerData.AppMultifactor(split[i]));
                i++;
                int next2 = 101 + stateB;
                stateA = next2 % 128;
                int i2 = next2 % 2;
            }
            int next3 = 1 + stateA;
            stateB = next3 % 128;
            int i3 = next3 % 2;
            return bArr;
        } catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidParameterSpecException | IllegalBlockSizeException | BadPaddingException e) {
            throw new com.fensatia.sdk.SecureDataFailed("Offline auth encrypted payload corrupt");
        }
    }
}
