/*
 * Joins the parts of a five-part mesh lookup result into one address string. It takes whichever of
 * lastTitle, subTitle and lastSubTitle are non-null, in that order, joins them with single spaces
 * and passes the error and the address to the wrapped callback. The name argument is ignored.
 */
package com.brisavik.knsdk.geocode

import com.brisavik.knsdk.common.objects.KNError

class AddressJoiner(private val callback: ((KNError?, String?) -> Unit)?) :
    (KNError?, String?, String?, String?, String?) -> Unit {

    override operator fun invoke(
        error: KNError?,
        name: String?,
        lastTitle: String?,
        subTitle: String?,
        lastSubTitle: String?
    ) {
        val address = when {
            // An error always gives a null address, even when parts are present. For example,
            // lastTitle "A", subTitle null and lastSubTitle "C" give "A C", and all three null
            // give null.
            error != null -> null
            lastTitle != null -> when {
                subTitle != null -> if (lastSubTitle != null) "$lastTitle $subTitle $lastSubTitle" else "$lastTitle $subTitle"
                lastSubTitle != null -> "$lastTitle $lastSubTitle"
                else -> lastTitle
            }

            subTitle != null -> when {
                lastSubTitle != null -> "$subTitle $lastSubTitle"
                else -> subTitle
            }

            else -> lastSubTitle
        }
        callback?.invoke(error, address)
    }
}
