/*
 * Turns a loaded mesh object group into a five-part geocode callback. It passes on the name,
 * title, sub and tag texts of the first object whose area contains the stored position. An error
 * is forwarded with null texts. A null group, or no containing object, gives all nulls with no
 * error.
 */
package com.brisavik.knsdk.geocode

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.mapobject.CenteredObjectGroup

class MeshLookupCallback(
    private val katecPos: IntPoint,
    private val callback: ((KNError?, String?, String?, String?, String?) -> Unit)?
) : (KNError?, CenteredObjectGroup?) -> Unit {

    override fun invoke(
        error: KNError?,
        group: CenteredObjectGroup?
    ) {
        when {
            error != null -> callback?.invoke(error, null, null, null, null)
            // Objects are tested in list order, so where areas overlap the earliest one wins.
            group != null -> group.objects.firstOrNull { it.containsPoint(katecPos) }
                ?.let {
                    callback?.invoke(
                        null,
                        it.nameText,
                        it.titleText,
                        it.subText,
                        it.tagText
                    )
                }
                ?: callback?.invoke(null, null, null, null, null)

            else -> callback?.invoke(null, null, null, null, null)
        }
    }

}
