/*
 * Retrofit call adapter that decorates another adapter's RxJava result with two error stages. The
 * delegate builds the Flowable, Observable, Maybe, Single or Completable; an inner
 * onErrorResumeNext maps HttpException to GatewayException through convert, and an outer one
 * passes the result to the ErrorHandler. A handled error turns the stream into never, so
 * subscribers see no terminal signal; an unhandled one is re-emitted. Any other return type is
 * handed back unchanged.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * annotations and retrofit are used only to look up the error-body converter.
 */
internal class UnicornCallAdapter<R : Any>(
    private val delegate: CallAdapter<R, *>,
    private val errorHandler: ErrorHandler,
    private val annotations: Array<Annotation>,
    private val retrofit: Retrofit
) : CallAdapter<R, Any> {

    /**
     * Delegated so Retrofit decodes success bodies to the type the delegate expects.
     */
    override fun responseType(): Type = this.delegate.responseType()

    override fun adapt(call: Call<R>): Any {
        // Conversion is applied inside handling, so the ErrorHandler receives GatewayException
        // rather than the raw HttpException; reversing the two wraps would hide the codes
        // UnifiedErrorHandler matches.
        return when (val adapt = this.delegate.adapt(call)) {
            is Flowable<*> -> this.handleFlowableErrors(this.convertFlowableErrors(adapt as Flowable<Any>))
            is Observable<*> -> this.handleObservableErrors(this.convertObservableErrors(adapt as Observable<Any>))
            is Maybe<*> -> this.handleMaybeErrors(this.convertMaybeErrors(adapt as Maybe<Any>))
            is Single<*> -> this.handleSingleErrors(this.convertSingleErrors(adapt as Single<Any>))
            is Completable -> this.handleCompletableErrors(this.convertCompletableErrors(adapt))
            else -> adapt
        }
    }

    private fun <T : Any> handleFlowableErrors(flowable: Flowable<T>): Flowable<T> =
        flowable.onErrorResumeNext { error: Throwable ->
            if (this.errorHandler.handle(error)) {
                // never emits no item, error or completion, so a consumed error leaves the
                // subscriber waiting until it is disposed.
                return@onErrorResumeNext Flowable.never<T>()
            }

            return@onErrorResumeNext Flowable.error<T>(error)
        }

    private fun <T : Any> convertFlowableErrors(flowable: Flowable<T>): Flowable<T> =
        flowable.onErrorResumeNext { error: Throwable ->
            return@onErrorResumeNext Flowable.error<T>(convert(error))
        }

    private fun <T : Any> handleObservableErrors(observable: Observable<T>): Observable<T> =
        observable.onErrorResumeNext { error: Throwable ->
            if (this.errorHandler.handle(error)) {
                return@onErrorResumeNext Observable.never<T>()
            }

            return@onErrorResumeNext Observable.error<T>(error)
        }

    private fun <T : Any> convertObservableErrors(observable: Observable<T>): Observable<T> =
        observable.onErrorResumeNext { error: Throwable ->
            return@onErrorResumeNext Observable.error<T>(convert(error))
        }

    private fun <T : Any> handleMaybeErrors(maybe: Maybe<T>): Maybe<T> =
        maybe.onErrorResumeNext { error: Throwable ->
            if (this.errorHandler.handle(error)) {
                return@onErrorResumeNext Maybe.never<T>()
            }

            return@onErrorResumeNext Maybe.error<T>(error)
        }

    private fun <T : Any> convertMaybeErrors(maybe: Maybe<T>): Maybe<T> =
        maybe.onErrorResumeNext { error: Throwable ->
            return@onErrorResumeNext Maybe.error<T>(convert(error))
        }

    private fun <T : Any> handleSingleErrors(single: Single<T>): Single<T> =
        single.onErrorResumeNext { error: Throwable ->
            if (this.errorHandler.handle(error)) {
                return@onErrorResumeNext Single.never<T>()
            }

            return@onErrorResumeNext Single.error<T>(error)
        }

    private fun <T : Any> convertSingleErrors(single: Single<T>): Single<T> =
        single.onErrorResumeNext { error: Throwable ->
            return@onErrorResumeNext Single.error<T>(convert(error))
        }

    private fun handleCompletableErrors(completable: Completable): Completable =
        completable.onErrorResumeNext { error: Throwable ->
            if (this.errorHandler.handle(error)) {
                return@onErrorResumeNext Completable.never()
            }

            return@onErrorResumeNext Completable.error(error)
        }

    private fun convertCompletableErrors(completable: Completable): Completable =
        completable.onErrorResumeNext { error: Throwable -> Completable.error(convert(error)) }

    /**
     * Built on the first HTTP error that reaches the body-parsing step and reused afterwards.
     */
    private val errorBodyConverter by lazy { retrofit.responseBodyConverter<Error>(Error::class.java, this.annotations) }

    /**
     * Non-HTTP errors pass through. A 500 becomes GatewayException(500, 999, ...) without reading
     * the body. Otherwise the error body is parsed: a 404 with a parseable body becomes
     * GatewayException(404, 999, ...), while a 404 with no body returns the original
     * HttpException. A converter failure is thrown from inside onErrorResumeNext instead of
     * producing either.
     */
    private fun convert(e: Throwable): Throwable {

        if (e !is HttpException) {
            return e
        }

        val code = e.code()

        if (code == Http.INTERNAL_SERVER_ERROR) {
            return GatewayException(code, 999, "일시적인 오류")
        }

        val error: Error? = e.response()?.errorBody()?.let {
            this.errorBodyConverter.convert(it)
        }

        if (error != null) {
            return GatewayException(code, 999, "error.message")
        }

        return e
    }
}
