/*
 * Adds one wrapper to Retrofit's call-adapter chain and leaves the actual adaptation to whichever
 * factory comes after it.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Wraps the adapter that the next factory (RxJava2) makes for each call in a UnicornCallAdapter,
 * so its Rx errors are converted and offered to errorHandler.
 */
internal class UnicornCallAdapterFactory(private val errorHandler: ErrorHandler) : CallAdapter.Factory() {
    @Suppress("UNCHECKED_CAST")
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> =
        UnicornCallAdapter(
            retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, *>,
            errorHandler, annotations, retrofit
        )
}
