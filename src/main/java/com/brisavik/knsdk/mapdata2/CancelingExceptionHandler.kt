package com.brisavik.knsdk.mapdata2

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.cancel

/**
 *  방어적 예외 처리 핸들러
 *
 *  - 설명
 *    코루틴 예외 발생 시 현재 Context 를 명시적으로 취소
 */

class CancelingExceptionHandler(
	key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

	/**
	 * Cancels the context's Job before logging, so coroutines sharing it stop too; a context
	 * without a Job is left untouched.
	 */
	override fun handleException(
		context: CoroutineContext,
		exception: Throwable
	) {
		// 현재 Context 의 Job 을 명시적으로 Cancel 처리
		context.cancel()

		// Trace Log 출력
		exception.printStackTrace()
	}

}
