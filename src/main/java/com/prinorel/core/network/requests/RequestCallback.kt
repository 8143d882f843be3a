/*
 * Receives a request's parsed result, or the exception that stopped it.
 */
package com.prinorel.core.network.requests

interface RequestCallback<T> {
    fun onSuccess(result: T)
    fun onError(e: Exception)
}
