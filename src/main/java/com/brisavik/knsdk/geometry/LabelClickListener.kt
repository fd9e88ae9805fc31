/*
 * Declares a callback contract that receives a label's id, its optional names and a point, or a
 * miss.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.common.util.FloatPoint

interface LabelClickListener {
    fun onLabelClick(id: Long, names: Array<String>?, point: FloatPoint)

    fun onMissClick()
}
