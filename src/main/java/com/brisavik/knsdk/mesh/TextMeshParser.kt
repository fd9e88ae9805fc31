/*
 * Decodes one mesh's text records from a big-endian byte array into a GeocodeMeshDetail for that
 * mesh. After the header, each record's type byte decides the next step. An unrecognised type has
 * its body skipped by its stored length. A known type reads a flag, an index and a run of objects,
 * which TextObjectFactory builds from the same reader. Items are then split into subAreas or
 * areas.
 */
package com.brisavik.knsdk.mesh

import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.geometry2.TextObjectFactory
import com.brisavik.knsdk.layer2.FlaggedLayerItem
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectTextType
import com.brisavik.knsdk.mapgeometry.MapObjectBase

class TextMeshParser(val scale: Float, mapCoverage: MBR)
{
    /**
     * Center of the map coverage given at construction; every key point passed to the factory is
     * offset from it.
     */
    val mapCenter: IntPoint = IntPoint(mapCoverage.centerX(), mapCoverage.centerY())

    public fun parseTexts(meshMbr: MBR, bytes: ByteArray?, error: KNError?, locked: Boolean): GeocodeMeshDetail
    {
        val container = GeocodeMeshDetail()

        container.coverage = meshMbr
        // A null array sets error C200, while an empty array keeps the caller's error. Both return
        // a container with coverage only.
        container.error = if (bytes == null) KNError("C200") else error

        if (bytes == null || bytes.isEmpty())
        {
            return container
        }

        val buffer = BigEndianReader(bytes)
        var numberOfTexts: Int

        // Only a leading int of 1 is accepted; any other value returns the container without
        // items.
        if (buffer.readInt() != 1)
        {
            return container
        }

        // Two characters are read and discarded so that the record count lines up.
        buffer.readString(2)
        numberOfTexts = buffer.readInt()

        if (numberOfTexts <= 0)
        {
            return container
        }

        val highlightedItems = ArrayList<FlaggedLayerItem>()
        val usualItems = ArrayList<FlaggedLayerItem>()

        val scale = scale
        val mapCenter = mapCenter

        var keyPoint: IntPoint

        for (i in 0 until numberOfTexts)
        {
            var item: FlaggedLayerItem
            var items: ArrayList<MapObjectBase>
            var textType: KNMapLayerObjectTextType
            var positionOffset: Int

            item = FlaggedLayerItem()
            items = ArrayList()

            // Mesh center minus map center, which is the same for every record. A mesh centered at
            // (1000, 2000) in a coverage centered at (900, 1800) gives (100, 200).
            keyPoint = IntPoint(meshMbr.centerX() - mapCenter.x, meshMbr.centerY() - mapCenter.y)
            textType = when(buffer.readByte().toInt())
            {
                0 -> KNMapLayerObjectTextType.IntText
                1 -> KNMapLayerObjectTextType.CenterOfText
                10 -> KNMapLayerObjectTextType.DetailInfoText
                11 -> KNMapLayerObjectTextType.DetailInfoCenterOfText
                else -> KNMapLayerObjectTextType.Unknown
            }
            // Byte length of the record body. It is used only to jump past the body of an
            // unrecognised type, so the next record starts in the right place.
            positionOffset = buffer.readInt()

            if (textType == KNMapLayerObjectTextType.Unknown)
            {
                buffer.skip(positionOffset)
            }
            else
            {
                var factory: TextObjectFactory
                var numberOfObjects: Int

                factory = TextObjectFactory(scale, mapCenter, keyPoint)

                item.highlighted = buffer.readByte().toBoolean()
                item.index = buffer.readInt()
                // This is a signed short, so zero or a negative count reads no objects, and the
                // item gets no item list.
                numberOfObjects = buffer.readShort().toInt()

                for (j in 0 until numberOfObjects)
                {
                    // Each call consumes that object's bytes from the shared reader, so objects
                    // must be read in stored order.
                    val textObject = factory.createTextObject(textType, buffer)
                    items.add(textObject)
                }
            }

            if (items.isNotEmpty())
            {
                item.items = items.toList()
                items.clear()
            }

            item.locked = locked

            if (item.highlighted)
            {
                highlightedItems.add(item)
            }
            else
            {
                usualItems.add(item)
            }
        }

        // Empty lists are left unset on the container rather than stored as empty.
        if (highlightedItems.isNotEmpty())
        {
            container.subAreas = highlightedItems.toList()
            highlightedItems.clear()
        }

        if (usualItems.isNotEmpty())
        {
            container.areas = usualItems.toList()
            usualItems.clear()
        }

        return container
    }

}
