/*
 * Exception pairing an HTTP status with a numeric application code; the named values for code live
 * in the companion and in PinErrorCode.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

class GatewayException(
   val httpCode: Int,
   val code: Int,
   private val rawMessage: String
) : Exception() {
   /**
    * Exception() leaves the base message null, so this getter supplies rawMessage instead.
    */
   override val message: String? get() = rawMessage


   /**
    * The companion is named, so INACTIVE is reachable as GatewayException.INACTIVE, the form
    * UnifiedErrorHandler matches on.
    */
   companion object CommonCode {

      const val INVALID_ACCESS_TOKEN = 4010

      const val SUSPENDED = 4030

      const val INACTIVE = 4032

      const val UNREGISTERED_USER = 4041

      const val BLOCKED_ACTION_WHEN_ACTIVE_CALL_EXISTS = 4444

      const val AGREEMENT_REQUIRED = 4120

      const val INCONSISTENT_DEVICE_IDENTITY = 4016

      const val PAY_SIGNUP_REQUIRED = 4014

      // 번호 불일치
      const val INCONSISTENT_PHONE_NUMBER = 4012

      // 인증번호 확인 에러
      const val INVALID_VERIFICATION_CODE = 4011

      // 결제 방식을 사용할 수 없음
      const val INVALID_PAYMENT_METHOD = 4060

      // 서버 점검
      const val UNDER_MAINTENANCE = 5030

      // 업데이트 필요
      const val UPDATE_REQUIRED = 4260
   }


   object PinErrorCode {

      const val INVALID_PIN_CODE = 4013
      const val PIN_LOCK_INVALID_COUNT_EXCEED = 4230
   }

}
