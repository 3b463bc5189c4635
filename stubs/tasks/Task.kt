// Stand-in for Play services' Task: the outcome of finished work, a result or a failure, handed
// to the listeners added.
package tasks

import java.util.concurrent.Executor

class Task<T> private constructor(private val result: T?, private val failure: Exception?) {
    fun addOnSuccessListener(executor: Executor, listener: SuccessListener<in T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (failure == null) executor.execute { listener.onSuccess(result as T) }
        return this
    }

    /** Failure listeners run on the main thread. */
    fun addOnFailureListener(listener: FailureListener): Task<T> {
        if (failure != null) CallbackExecutors.main.execute { listener.onFailure(failure) }
        return this
    }

    companion object {
        fun <T> forResult(result: T) = Task(result, null)

        fun <T> forException(failure: Exception) = Task<T>(null, failure)
    }
}
