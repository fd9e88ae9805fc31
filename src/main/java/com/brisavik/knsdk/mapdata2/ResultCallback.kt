package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

/**
 * Completion of one mesh query step: null on success, else the error.
 */
typealias ResultCallback = (KNError?) -> Unit
