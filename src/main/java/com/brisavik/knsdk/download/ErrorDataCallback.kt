/*
 * Adapts a (body, error) callback to a four-argument one. An error is passed on alone; otherwise
 * the body goes in the last slot and both strings stay null.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.common.objects.KNError

/**
 * 에러 콜백을 처리하는 클래스
 */
internal class ErrorDataCallback(private val callback: ((KNError?,String?,String?,ByteArray?) -> Unit))  : (ByteArray?, KNError?) -> Unit {
    override fun invoke(it: ByteArray?, error: KNError?) {
        if(error!=null){
            callback(error,null,null, null)
        }else{
            callback(null,null,null,it)
        }
    }
}
