// Stand-in for Huawei's task type (com.huawei.hmf.tasks.Task): an already finished result with success and failure listeners.
package com.huawei.hmf.tasks

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }
fun interface OnFailureListener { fun onFailure(e: Exception) }

class Task<T> private constructor(private val result: T?, private val error: Exception?) {
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> = apply {
        @Suppress("UNCHECKED_CAST")
        if (error == null) listener.onSuccess(result as T)
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply { error?.let(listener::onFailure) }

    companion object {
        fun <T> failed(error: Exception) = Task<T>(null, error)
    }
}
