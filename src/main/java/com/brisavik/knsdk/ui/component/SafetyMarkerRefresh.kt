/*
 * Keeps the map's safety markers in step with a safety list by comparing newly built pins against
 * the receiver's safetyMarkers. Each safety item becomes a pin whose type depends on its safety
 * code. Pins already held are kept, held pins no longer produced are removed from both the list
 * and the map, and only new pins are added.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.ui.manager.KNMapObjectFactory
import com.brisavik.knsdk.ui.manager.KNMapObjectFactory.KNRouteObjType

/** Syncs the safety markers on the map with the given safety list; an empty or null list removes them all. */
suspend fun KNComponentMapView.refreshSafetyMarkers(safetyList: MutableList<KNSafety>?) {
    // A null or empty list takes this early path: every held marker comes off the map, the list is
    // emptied, and no pins are built.
    if (safetyList.isNullOrEmpty()) {
        safetyMarkers?.let {
            if (it.isNotEmpty()) {
                for (tempMaker in it) {
                    mapView.removeMarker(tempMaker)
                }
            }
        }
        safetyMarkers?.clear()
        return
    }

    val newSafetyMarkers = kotlin.collections.ArrayList<KNMapMarker>()
    val overlapMarkers = ArrayList<KNMapMarker>()
    for (safety in safetyList) {
        // The live fog and frozen-road codes never get a pin. Any marker held for them is
        // therefore unmatched and is removed below.
        if (safety.code == KNSafetyCode.KNSafetyCode_FogAreaLive
            || safety.code == KNSafetyCode.KNSafetyCode_FrozenRoadLive
        ) continue

        // Several codes share one pin type. Any code not listed falls back to ROUTE_SAFETY.
        val objType: KNMapObjectFactory.KNRouteObjType = when (safety.code) {
            KNSafetyCode.KNSafetyCode_Hump -> KNRouteObjType.ROUTE_HUMP
            KNSafetyCode.KNSafetyCode_ChildrenAccidentPos,
            KNSafetyCode.KNSafetyCode_ChildrenProtectionZone -> KNRouteObjType.ROUTE_SCHOOLZONE

            KNSafetyCode.KNSafetyCode_MovableSpeedViolationCamera -> KNRouteObjType.ROUTE_MOVECAM
            KNSafetyCode.KNSafetyCode_BuslaneViolationCamera,
            KNSafetyCode.KNSafetyCode_CargoViolationCamera,
            KNSafetyCode.KNSafetyCode_BuslaneAndSpeedViolationCamera,
            KNSafetyCode.KNSafetyCode_SignalViolationCamera,
            KNSafetyCode.KNSafetyCode_ShoulderLaneViolationCamera,
            KNSafetyCode.KNSafetyCode_CutInViolationCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationCamera,
            KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationCamera,
            KNSafetyCode.KNSafetyCode_BoxedSpeedViolationCamera,
            KNSafetyCode.KNSafetyCode_SeatBeltViolationCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationSection,
            KNSafetyCode.KNSafetyCode_OldDieselCamera -> KNRouteObjType.ROUTE_CAM

            KNSafetyCode.KNSafetyCode_TrafficCollectionCamera -> KNRouteObjType.ROUTE_INFOCAM

            KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationBackwardCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationBackwardCamera -> KNRouteObjType.ROUTE_BACK_CAM

            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInCamera,
            KNSafetyCode.KNSafetyCode_LandChangeViolationSectionInCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInBackwardCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyCamera -> KNRouteObjType.ROUTE_SECTION_CAM_START

            KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutCamera,
            KNSafetyCode.KNSafetyCode_LandChangeViolationSectionOutCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutBackwardCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera,
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyCamera -> KNRouteObjType.ROUTE_SECTION_CAM_END

            KNSafetyCode.KNSafetyCode_OverloadViolationCamera,
            KNSafetyCode.KNSafetyCode_HeightLimitPos,
            KNSafetyCode.KNSafetyCode_WeightLimitPos -> KNRouteObjType.ROUTE_WEIGHT_LIMIT_POS

            else -> KNRouteObjType.ROUTE_SAFETY
        }
        val marker =
            KNMapObjectFactory.createRoutePinMarker(context, objType, safety.location.pos)
        // Matching uses KNMapMarker equality, so a rebuilt pin counts as held only if equals
        // treats it as the same marker. When safetyMarkers is null, the comparison yields null
        // rather than false, so every pin goes to overlapMarkers and nothing reaches the map.
        if (safetyMarkers?.contains(marker) == false) {
            newSafetyMarkers.add(marker)
        } else {
            overlapMarkers.add(marker)
        }
    }
    // Held markers that no rebuilt pin matched are gathered in a separate list, so safetyMarkers
    // is not changed while it is being iterated. For example, if held is {A, B} and the list
    // yields A and C, then A overlaps, C is new and B is removed, leaving {A, C}.
    val removeMarkers = ArrayList<KNMapMarker>() //삭제된 마커

    if (safetyMarkers != null) {
        for (safetyMarker in safetyMarkers!!) {
            if (!overlapMarkers.contains(safetyMarker)) removeMarkers.add(safetyMarker)
        }
    }
    if (removeMarkers.isNotEmpty()) {
        for (removeMarker in removeMarkers) {
            safetyMarkers?.remove(removeMarker)
            mapView.removeMarker(removeMarker)
        }
    }
    // Only the new pins go to the map, since the overlapping ones are already shown there.
    safetyMarkers?.addAll(newSafetyMarkers)
    mapView.addMarkers(newSafetyMarkers)
}
