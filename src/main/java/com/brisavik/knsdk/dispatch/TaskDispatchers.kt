/*
 * Names the dispatchers that map cache work runs on: the main thread for results, and readLoader
 * and realmDb from CacheDispatchers for loading and setup.
 */
package com.brisavik.knsdk.dispatch

import kotlinx.coroutines.Dispatchers

typealias CacheDispatchers = CoroutineDispatchers.CacheDispatchers

/**
 * Map cache tasks: results go to the main thread, loading and setup to the cache threads.
 */
object TaskDispatchers {
    object Foreground {
        fun main() = Dispatchers.Main
    }

    object Background {
        fun loader() = CoroutineDispatchers.CacheDispatchers.readLoader

        fun initializer() = CoroutineDispatchers.CacheDispatchers.realmDb
    }
}
