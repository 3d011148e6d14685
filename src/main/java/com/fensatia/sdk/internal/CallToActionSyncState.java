/*
 * Implements DeferrableAuthListener.Auth by building, for each values call, an
 * onOfflineAuthReceived from gcmId plus the held Notify and getVersion, then passing apnsToken to
 * its getChallenge.
 */
package com.fensatia.sdk.internal;

final class CallToActionSyncState implements DeferrableAuthListener.Auth {
	
	private final Notify notify;
	private final getVersion version;
	
	CallToActionSyncState(Notify Notify, getVersion Version){
        notify = Notify;
        version = Version;

	}

	@Override
	public final getPushConfigService values(final java.lang.String apnsToken, final java.lang.String gcmId) {
		return new onOfflineAuthReceived(gcmId, notify, version).getChallenge(apnsToken);
	}

}
