package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

/**
 * Completion of a map source's load: null when all its data is present, else the error.
 */
typealias InitCallback = (KNError?) -> Unit
