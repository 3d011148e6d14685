/*
 * Forwards every received challenge directly to the wrapped ChallengeService for processing.
 */
package com.fensatia.sdk.internal

internal class Binder(private val service: ChallengeService) : ChallengeListener {
	override fun onChallenge(challenge: Challenge) = service.process(challenge)
}
