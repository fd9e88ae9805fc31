/*
 * Declares adding and removing nullable listeners that take a nullable KNError.
 */
package com.brisavik.knsdk.api

import com.brisavik.knsdk.common.objects.KNError

interface ErrorCallbacks {
    fun addErrorListener(listener: ((KNError?) -> Unit)?)
    fun removeErrorListener(listener: ((KNError?) -> Unit)?)
}
