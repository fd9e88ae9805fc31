package com.brisavik.knsdk.trip.kntrip

import com.brisavik.knsdk.common.objects.KNPOI

class KNTrip {
    constructor()
    constructor(aStart: KNPOI, aGoal: KNPOI, aVias: List<KNPOI>?, aCsId: String?, aDriveKey: String)
}
