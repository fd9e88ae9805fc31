/*
 * Buckets map label text objects under string keys built from their style's icon file names and
 * their concatenated text lines. indexLabels rebuilds nameMap and keyMap from the items of locked
 * layers only. The companion helpers build the key pairs and split a list into objects with both
 * keys and objects grouped under a combined key. fontKeyPair and mediumKeyPair differ only in
 * which style attribute type they read and which atlas size goes into the icon key.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.KNPOISize
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.cache4.AtlasCache
import com.brisavik.knsdk.layer2.LayerItem
import com.brisavik.knsdk.mapgeometry.TextObject
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.styleattr.ParkingTextStyleAttr
import com.brisavik.knsdk.styleattr.TextStyleAttr

class LabelIndexer(solver: OverlapTest) {
    /**
     * Icon key to text objects that have no text, filled by indexLabels.
     */
    @JvmField
    val nameMap =
        HashMap<String, MutableList<TextObject>>()
    /**
     * Line text, with "_" and the icon key appended for objects that have text, to the matching
     * text objects.
     */
    @JvmField
    val keyMap =
        HashMap<String, MutableList<TextObject>>()
    @JvmField
    val cache =
        HashMap<String, MutableList<TextObject>>()

    fun indexLabels(list: ArrayList<LayerItem>) {
        val iterator = list.iterator()
        // Both maps are emptied on each call, so they reflect only this list. Lists handed out
        // earlier are dropped from the maps but not cleared.
        nameMap.clear()
        keyMap.clear()

        val lockedLayerList =
            ArrayList<LayerItem>()
        // First pass keeps only locked layers. Items of unlocked layers never reach either map.
        while (iterator.hasNext()) {
            val layerItem =
                iterator.next()
            if (layerItem.locked) {
                lockedLayerList.add(layerItem)
            }
        }
        val lockedIterator = lockedLayerList.iterator()
        while (lockedIterator.hasNext()) {
            val items = lockedIterator.next().items
            // A locked layer whose items are null is skipped.
            val itemIterator = (items ?: continue).iterator()
            while (itemIterator.hasNext()) {
                // Every item is cast to TextObject, so any other item type throws
                // ClassCastException here.
                val text = itemIterator.next() as TextObject
                val keyPair = fontKeyPair(text)
                var iconKey = keyPair.first
                var key = keyPair.second
                // fontKeyPair never returns null strings, so in practice this test is about
                // emptiness. The icon key is empty unless both the index and day styles name an
                // icon.
                if (text.hasText.not() && iconKey != null && iconKey.isNotEmpty()) {
                    // A missing or empty bucket gets a fresh list. Replacing an empty list has the
                    // same effect as keeping it.
                    if (nameMap[iconKey].isNullOrEmpty())
                        nameMap[iconKey] = ArrayList()
                    nameMap[iconKey]?.add(text)
                }
                // The key becomes lines + "_" + iconKey even when iconKey is empty. For example,
                // text "Cafe" with no icons gives "Cafe_".
                if (text.hasText && iconKey != null && key != null) {
                    key = key + "_" + iconKey
                }
                // This is reached only by objects without text whose lines are null or concatenate
                // to "". Those objects stay out of keyMap.
                if (!key.isNullOrEmpty()) {
                    if (keyMap[key].isNullOrEmpty())
                        keyMap[key] = ArrayList()
                    keyMap[key]?.add(text)
                }
            }
        }
    }

    companion object {
        /**
         * poi 텍스트오브젝트들의 키를 뽑아 묶음
         * @param targetAppendMap 키가 다 갖춰지지 않은 텍스트오브젝트들을 키별로 담을 그릇
         * @return 두 키가 모두 있는 텍스트오브젝트들
         */
        fun groupByFontKey(
            targetAppendMap: HashMap<String, MutableList<TextObject>>,
            list: ArrayList<TextObject>
        ): ArrayList<TextObject> {
            // Cleared first, so the map holds only groups from this call.
            targetAppendMap.clear()
            val loadableTexts = ArrayList<TextObject>()
            val smallList =
                ArrayList<TextObject>()
            list.forEach {
                // Only objects with width == 1 are considered. Others are neither returned nor
                // grouped.
                if (it.width == 1) smallList.add(it)
            }
            val iterator = smallList.iterator()
            while (iterator.hasNext()) {
                val text = iterator.next()
                val style = text.style
                // Objects without a style are dropped entirely.
                if (style == null) continue
                val layerKey = style.layerKey
                val keyPair = fontKeyPair(text)
                var iconKey = keyPair.first
                var key = keyPair.second
                // Objects with both keys go to the returned list and are not grouped.
                if (!iconKey.isNullOrEmpty() && !key.isNullOrEmpty()) {
                    loadableTexts.add(text)
                    continue
                }
                // Otherwise the two keys and layerKey are joined. For example, empty icon key,
                // lines "Cafe" and layerKey L give "_Cafe_L". Interning makes equal keys the same
                // String instance.
                key = iconKey + "_" + key + "_" + layerKey
                key = key.intern()
                val tempArrayList = targetAppendMap[key]
                if (tempArrayList.isNullOrEmpty()) {
                    targetAppendMap[key] = ArrayList()
                }
                targetAppendMap[key]?.add(text)
            }
            return loadableTexts
        }


        /**
         * poi 텍스트오브젝트들의 키를 MEDIUM 크기 기준으로 뽑아 묶음
         * @param targetAppendMap 키가 다 갖춰지지 않은 텍스트오브젝트들을 키별로 담을 그릇
         * @return 두 키가 모두 있는 텍스트오브젝트들
         */
        fun groupByMediumKey(
            targetAppendMap: HashMap<String, MutableList<TextObject>>,
            list: ArrayList<TextObject>
        ): ArrayList<TextObject> {
            // Same flow as groupByFontKey. Only the key pair comes from mediumKeyPair, so grouping
            // depends on parking attributes for the current MapSettings.language.
            targetAppendMap.clear()
            val loadableTexts = ArrayList<TextObject>()
            val smallList =
                ArrayList<TextObject>()
            list.forEach {
                if (it.width == 1) smallList.add(it)
            }
            val iterator = smallList.iterator()
            while (iterator.hasNext()) {
                val text = iterator.next()
                val style = text.style
                if (style == null) continue
                val layerKey = style.layerKey
                val keyPair = mediumKeyPair(text)
                var iconKey = keyPair.first
                var key = keyPair.second
                if (!iconKey.isNullOrEmpty() && !key.isNullOrEmpty()) {
                    loadableTexts.add(text)
                    continue
                }
                key = iconKey + "_" + key + "_" + layerKey
                key = key.intern()
                val tempArrayList = targetAppendMap[key]
                if (tempArrayList.isNullOrEmpty()) {
                    targetAppendMap[key] = ArrayList()
                }
                targetAppendMap[key]?.add(text)
            }
            return loadableTexts
        }

        /**
         * The first key needs both the index and day styles to be TextStyleAttr with icon names,
         * otherwise it is "". For icons p and q it is "p_q_" + makeKey(p) + "_" + makeKey(q),
         * sized by KNSDK.fontPOIType. Neither element is ever null despite the nullable Pair
         * types.
         */
        fun fontKeyPair(text: TextObject): Pair<String?, String?> {
            val indexAttr = text.style?.index as? TextStyleAttr
            val icon1 = indexAttr?.iconFileName
            val dayAttr = (text.style?.attrDay) as? TextStyleAttr
            val icon2Name = dayAttr?.iconFileName
            var key1 = ""
            if (icon1 != null && icon2Name != null) {
                key1 =
                    icon1 + "_" + icon2Name + "_" + AtlasCache.makeKey(
                        icon1,
                        KNSDK.fontPOIType
                    ) + "_" + AtlasCache.makeKey(icon2Name, KNSDK.fontPOIType)
            }
            var key2 = ""
            // Lines are concatenated with no separator, and null lines count as "". For example,
            // ["Gas", null, "St"] gives "GasSt".
            text.lines?.forEach { line -> key2 += (line ?: "") }
            return Pair(key1, key2)
        }

        /**
         * Icon names come from the ParkingTextStyleAttr entry for the current
         * MapSettings.language. A missing language entry or another style type leaves the first
         * key "". Atlas keys use KNPOISize.MEDIUM.
         */
        fun mediumKeyPair(text: TextObject): Pair<String?, String?> {
            val indexAttr = text.style?.index as? ParkingTextStyleAttr
            val icon1 = indexAttr?.typeWiseAttrMap?.get(MapSettings.language)?.iconFileName
            val dayAttr = (text.style?.attrDay) as? ParkingTextStyleAttr
            val icon2Name = dayAttr?.typeWiseAttrMap?.get(MapSettings.language)?.iconFileName
            var key1 = ""
            if (icon1 != null && icon2Name != null) {
                key1 =
                    icon1 + "_" + icon2Name + "_" + AtlasCache.makeKey(
                        icon1,
                        KNPOISize.MEDIUM
                    ) + "_" + AtlasCache.makeKey(icon2Name, KNPOISize.MEDIUM)
            }
            var key2 = ""
            text.lines?.forEach { line -> key2 += (line ?: "") }
            return Pair(key1, key2)
        }
    }
}
