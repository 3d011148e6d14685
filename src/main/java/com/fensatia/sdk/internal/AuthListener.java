package com.fensatia.sdk.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

class AuthListener extends presenceAttestationRequest implements PushConfig {
	private final Map<java.lang.Object, LinkedList<getUserNotifications>> pending =
		Collections.synchronizedMap(new HashMap<java.lang.Object, LinkedList<getUserNotifications>>());

	AuthListener(
		presenceAttestationRequest ping,
		java.lang.String pushId,
		getOsPrivilege osPrivilege,
		access$getValue$p voa,
		setSafetyNetApiKey attestationStore,
		processOfflineAuth nativeApp)
	{
		super(ping, pushId, osPrivilege, voa, attestationStore, nativeApp);
	}

	/**
	 * Any exception from Auth() or getId() reaches the handler as SERVICE_UNAVAILABLE.
	 */
	public final void valueOf(final writeReplace handler) {
		try {
			Auth();
			getId();
		} catch (Exception e) {
			handler.getAuthId(com.fensatia.sdk.Error.SERVICE_UNAVAILABLE);
		}
	}
	
	/**
	 * Enqueue this authListener.
	 * Returns 0 without forwarding it if other listeners with the same operation id
	 * were already pending and d_() holds; otherwise forwards its getAuthId() to values.
	 * @param authListener the authListener
	 */
	public final synchronized int values(final getUserNotifications authListener) {
		// The timeout task is attached before enqueueing, so a listener is never pending without
		// its timer.
		authListener.getChallenge(createTimerTask(authListener.valueOf()));
		boolean alreadyPending = enqueue(authListener);
		boolean deferred = alreadyPending && authListener.d_();
		if (deferred) {
			return 0;
		} else {
			return values(authListener.getAuthId());
		}
	}

	/**
	 * Dequeue the authListeners with operationId matching and call Auth() on each of them.
	 */
	public final synchronized List<getUserNotifications> getAuthId(final java.lang.Object operationId) {
		List<getUserNotifications> dequeued = dequeue(operationId);
		for (getUserNotifications notification : dequeued) {
			notification.Auth();
		}
		return dequeued;
	}

	public final void getTextBoxes() {
		synchronized (this) {
			// Iterates over copies because getAuthId removes entries from these lists while the
			// loop runs. This instance's lock is held for the whole sweep.
			for (LinkedList<getUserNotifications> authListeners : new ArrayList<LinkedList<getUserNotifications>>(pending.values())) {
				for (final getUserNotifications authListener : new LinkedList<getUserNotifications>(authListeners)) {
					getAuthId(authListener.valueOf());
				}
			}
		}
	}
	
	private TimerTask createTimerTask(final java.lang.Object operationId) {
		// On timeout, every listener dequeued for this operation gets Auth() and then getId().
		return new TimerTask() {
			public final void run() {
				for (getUserNotifications notification : dequeue(operationId)) {
					notification.Auth();
					notification.getId();
				}
			}
		};
	}

	// Returns true if other listeners were already pending for the same operation id.
	private synchronized boolean enqueue(getUserNotifications authListener) {
		final java.lang.Object operationId = authListener.valueOf();
		if (operationId == null) {
			// Null operation ids are rejected because they cannot key the pending map.
			throw new IllegalArgumentException("operationId is null");
		}
		LinkedList<getUserNotifications> authListeners = pending.get(operationId);
		if (authListeners == null) {
			authListeners = new LinkedList<getUserNotifications>();
			pending.put(operationId, authListeners);
		}
		authListeners.offer(authListener);
		// True when this listener joined at least one already queued for the same id.
		return authListeners.size() > 1;
	}

	private synchronized List<getUserNotifications> dequeue(final java.lang.Object operationId) {
		if (operationId == null) {
			throw new IllegalArgumentException("operationId is null");
		}
		LinkedList<getUserNotifications> authListeners = pending.get(operationId);
		// An unknown id or a drained queue yields an empty list, never null. Drained lists stay in
		// the map.
		if (authListeners == null || authListeners.peek() == null) {
			return new ArrayList<getUserNotifications>(0);
		}
		List<getUserNotifications> dequeued = new ArrayList<getUserNotifications>(1);
		// If the head's d_() holds, the whole queue is released together. Otherwise only the head
		// is released.
		if (authListeners.peek().d_()) {
			dequeued.addAll(authListeners);
			authListeners.clear();
		} else {
			dequeued.add(authListeners.poll());
		}
		return dequeued;
	}

	public final void getCategory() {
		try {
			// Exceptions from the superclass are swallowed, so this call never throws.
			super.getCategory();
		} catch (Exception ignore) {}
	}
}
