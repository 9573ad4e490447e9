// Stand-in for Google Play services' tasks API (com.google.android.gms:play-services-tasks): only the members
// that LocationFetcher calls. A task here is already complete when it is returned.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }

fun interface OnFailureListener { fun onFailure(e: Exception) }

class Task<T> private constructor(private val result: T?, private val error: Exception?) {
    /**
     * Runs the listener immediately on the calling thread, whereas the real Task delivers results
     * on the main thread.
     */
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (error == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        error?.let(listener::onFailure)
        return this
    }

    internal companion object {
        fun <T> of(block: () -> T): Task<T> =
            try { Task(block(), null) } catch (e: Exception) { Task(null, e) }
    }
}

class CancellationToken internal constructor()

class CancellationTokenSource {
    val token = CancellationToken()
}
