package com.brisavik.knsdk.map.knmaploader.realm

import io.realm.annotations.RealmModule

/**
 * The Realm module of the SDK's map data: the cache store opened by RealmCache holds every model
 * class of the SDK.
 */
@RealmModule(library = true, allClasses = true)
class KNRealmModule
