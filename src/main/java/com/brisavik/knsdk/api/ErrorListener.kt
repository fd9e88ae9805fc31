/*
 * Declares callbacks for a bare status and a status with an optional KNError.
 */
package com.brisavik.knsdk.api

import com.brisavik.knsdk.common.objects.KNError

interface ErrorListener {

    fun onStatus(status: Int)

    fun onErrorStatus(status: Int, errorMsg: KNError?)
}
