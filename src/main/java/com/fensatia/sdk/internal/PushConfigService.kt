/*
 * A task whose execution only signals the given completion callback.
 */
package com.fensatia.sdk.internal

internal class PushConfigService(private val completion: Completion) : BaseTask() {
    override fun execute() = completion.onComplete()
}
