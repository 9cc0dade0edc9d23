// Stand-in for Play services' Task: every task that these stand-ins hand out is already complete.
package com.google.android.gms.tasks

class Task<T> private constructor(private val result: T?, val exception: Exception?) {
    val isSuccessful: Boolean
        get() = exception == null

    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        if (exception == null) return result
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception)
        throw RuntimeException(exception)
    }

    /**
     * Runs the listener at once, inside this call; Play services posts it to the main thread
     * instead.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    companion object {
        fun <T> forResult(result: T): Task<T> = Task(result, null)

        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
