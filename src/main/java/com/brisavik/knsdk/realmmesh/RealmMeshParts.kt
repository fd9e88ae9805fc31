/*
 * Defines the embedded Realm objects inside stored meshes: two points make a RealmMeshMbr, label
 * layers hold texts directly, text layers group them by language, and POIs carry packed values.
 */
package com.brisavik.knsdk.realmmesh

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * The embedded parts of the stored meshes: bounds, text and label layers and POI objects, as
 * MeshLoader reads them back.
 */
@RealmClass(embedded = true)
open class RealmMeshPoint(
    var x: Int = 0,
    var y: Int = 0
) : RealmModel

/**
 * Both corners default to the origin; nothing here checks that min lies below max.
 */
@RealmClass(embedded = true)
open class RealmMeshMbr(
    var min: RealmMeshPoint = RealmMeshPoint(),
    var max: RealmMeshPoint = RealmMeshPoint()
) : RealmModel

/** One text: position as packed floats, its lines, and optional code and rotation. */
@RealmClass(embedded = true)
open class RealmMeshText(
    var position: ByteArray? = null,
    var lines: RealmList<String>? = null,
    var code: Int? = null,
    var rotation: Float? = null
) : RealmModel

/**
 * Texts sit in one list with no language split; the list may be null.
 */
@RealmClass(embedded = true)
open class RealmLabelLayer(
    var layerId: Int = 0,
    var styleId: Int = 0,
    var texts: RealmList<RealmMeshText>? = null
) : RealmModel

/** The texts of one language (a KNLanguageType value). */
@RealmClass(embedded = true)
open class RealmLanguageTexts(
    var language: Int = 0,
    var texts: RealmList<RealmMeshText>? = null
) : RealmModel

/**
 * Unlike RealmLabelLayer, its texts are grouped per language in RealmLanguageTexts entries, and
 * that list may be null.
 */
@RealmClass(embedded = true)
open class RealmTextLayer(
    var layerId: Int = 0,
    var styleId: Int = 0,
    var languageTexts: RealmList<RealmLanguageTexts>? = null
) : RealmModel

/** A POI: name, type, and values packed as native-order ints (id, x, y, style, rank). */
@RealmClass(embedded = true)
open class RealmPoiObject(
    var name: String? = null,
    var type: Int = 0,
    var values: ByteArray? = null
) : RealmModel
