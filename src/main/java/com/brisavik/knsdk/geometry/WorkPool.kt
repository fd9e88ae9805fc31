/*
 * Carries one work item: an integer type, a list payload, an extra object and an optional deferred
 * for its result.
 */
package com.brisavik.knsdk.geometry

import kotlinx.coroutines.CompletableDeferred

data class WorkPool<T, A>(
    val type: Int,
    val bodyObj: List<T> = arrayListOf(),
    val obj: Any? = null,
    val response: CompletableDeferred<A>? = null
) {
    override fun toString(): String {
        return "WorkPool(type=$type, bodyObj=$bodyObj, obj=$obj, getResponse=$response)"
    }
}
