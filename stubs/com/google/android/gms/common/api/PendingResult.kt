// Stand-in for Google Play services' results: a PendingResult works its result out when it is
// awaited or given a callback.
package com.google.android.gms.common.api

import java.util.concurrent.TimeUnit

class Status(val isSuccess: Boolean)

interface Result {
    val status: Status
}

interface ResultCallback<R : Result> {
    fun onResult(result: R)
}

class PendingResult<R : Result>(private val work: () -> R) {

    fun await(time: Long, unit: TimeUnit): R = work()

    fun setResultCallback(callback: ResultCallback<R>) = callback.onResult(work())
}
