/*
 * Handles a connection by requesting authentication for the request's payload, category and flags,
 * then, in the auth callback, building a connection context from the request, the returned
 * challenge and category maps and the current service, and submitting it to the connection
 * registry. Success runs an unregister task through the listener's session; errors are only
 * logged.
 */
package com.fensatia.sdk.internal

import com.fensatia.sdk.Error
import com.fensatia.sdk.callback.ConnectCallback

internal class OfflineAppPinListener(
	private val authService: AuthService,
	private val serviceProvider: ServiceProvider,
	private val listener: ListenerResolver,
	private val connectionRegistry: ConnectionRegistry
) : ConnectedListener {
	override fun onConnected(state: AuthRequest, s: String) {
		// Resolved before the auth call so the callback captures this session's listener.
		val sessionListener = listener.resolve(s)
		authService.requestAuth(state.payload(), state.category, state.flags()) { challenges, categories -> connect(state, challenges, categories, sessionListener) }
	}

	private fun connect(state: AuthRequest, challenges: Map<String, ConnectionContext.Value>, categories: Map<String, ConnectionContext.Value>, sessionListener: SessionListener) {
		ConnectionContext().also { context ->
			context.challenge = state.challenge
			context.value = state.value()
			// Null when no service is current; the credential below reads currentService() again.
			context.authId = serviceProvider.currentService()?.id
			context.sessionId = state.sessionId
			// Timestamp in seconds
			context.timestamp = System.currentTimeMillis() / 1000
			context.challenges = challenges
			context.categories = categories
			context.credential = ServiceCredential(serviceProvider.currentService(), DefaultNameSource())
			connectionRegistry.submit(buildCallback(sessionListener, context))
		}
	}

	private fun buildCallback(sessionListener: SessionListener, context: ConnectionContext) =
		object : ConnectCallback() {
			override fun onSuccess() = sessionListener.session().wrap(UnregisterTask(sessionListener, context, PushConfigAction())).run()
			// Level 6 is the error log level
			override fun onError(e: Error?) = Logger.log(6, e.toString())
		}
}
