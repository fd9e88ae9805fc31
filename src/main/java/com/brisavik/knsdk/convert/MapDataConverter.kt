/*
 * Translates between the cache records built on RealmList (style sets, level, building and cell
 * records) and the in-memory style layers, geometry layers and parking models. Style conversion
 * runs both ways. toStyleLayer reads whichever StyleSet slot is filled into a day and night
 * StyleAttr pair, and toRealmStyleMap writes each StyleLayer back into one slot chosen by the day
 * attribute's class. toParkingLotAreaStyleAttr and toTypeWiseAttrList form the matching pair for
 * per-area polygon styles. The geometry methods decode byte payloads into floats and shorts, build
 * GroundSymbol items through toGroundSymbol and toFloatPoint, and name each child LayerData with
 * an id from LayerObjectBuilder.nextId. The object keeps no fields of its own.
 */
package com.brisavik.knsdk.convert

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.cache2.AttrEntry
import com.brisavik.knsdk.cache2.AttrList
import com.brisavik.knsdk.cache2.IconEntity
import com.brisavik.knsdk.cache2.IconFile
import com.brisavik.knsdk.cache2.IndexedStyle
import com.brisavik.knsdk.cache2.LineStyle
import com.brisavik.knsdk.cache2.PolygonBorderStyle
import com.brisavik.knsdk.cache2.PolygonFillStyle
import com.brisavik.knsdk.cache2.PolygonStyle
import com.brisavik.knsdk.cache2.StyleSet
import com.brisavik.knsdk.cache2.TypeWiseAttrItem
import com.brisavik.knsdk.cache2.TypeWiseAttrList
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.camera.ParkingLotGroup
import com.brisavik.knsdk.camera.ParkingLogicalLevel
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.bytesToFloats
import com.brisavik.knsdk.download2.bytesToShorts
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.layer2.GeometryLayer.LayerData
import com.brisavik.knsdk.layer2.ParkingLayer
import com.brisavik.knsdk.layer2.ParkingLayer.ParkingAreaBuildingInfo
import com.brisavik.knsdk.layer2.ParkingLayer.ParkingAreaPolygonInfo
import com.brisavik.knsdk.lte.realm.LteCellGroup
import com.brisavik.knsdk.lte.realm.LteCellSet
import com.brisavik.knsdk.map.KNParkingLotAreaType
import com.brisavik.knsdk.map.MapParkingInfo
import com.brisavik.knsdk.map.KNParkingLotInfo
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDashType
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDisplayLayerType
import com.brisavik.knsdk.mapdata.BuildingInfo
import com.brisavik.knsdk.mapdata.LevelInfo
import com.brisavik.knsdk.mapgeometry.BuildingObject
import com.brisavik.knsdk.mapgeometry.GLIndex
import com.brisavik.knsdk.mapgeometry.GLTriangulation
import com.brisavik.knsdk.mapgeometry.GroundSymbol
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.mapgeometry.TriangulationFactory
import com.brisavik.knsdk.realmmodel.IntBounds
import com.brisavik.knsdk.style.StyleAttr
import com.brisavik.knsdk.style.StyleLayer
import com.brisavik.knsdk.styleattr.ParkingBuildingPolygonStyleAttr
import com.brisavik.knsdk.styleattr.ParkingLotAreaStyleAttr
import com.brisavik.knsdk.styleattr.ParkingLotAreaStyleAttr.ParkingLotPolygonStyleAttr
import com.brisavik.knsdk.styleattr.ParkingTextStyleAttr
import com.brisavik.knsdk.styleattr.PointStyleAttr
import com.brisavik.knsdk.styleattr.PolygonStyleAttr
import com.brisavik.knsdk.styleattr.PolylineStyleAttr
import com.brisavik.knsdk.styleattr.TextStyleAttr
import com.brisavik.knsdk.text.ScalarBlob
import com.brisavik.knsdk.layerbuilder.LayerObjectBuilder
import io.realm.RealmList
import kotlin.math.max
import kotlin.math.min

/**
 * Converts between the stored map entities and the style, geometry and parking models.
 */
object MapDataConverter {
    /**
     * Picks the first non-null slot in the order icon, line, polygonBorder, polygon, polygonAttrs,
     * text, textAttrs, so a set holding several slots only yields the first. Each branch converts
     * that slot into the day attribute and its highlight counterpart into the night attribute. The
     * highlight is dereferenced with !!, so a set with a day slot but no matching highlight slot
     * throws NullPointerException. A set with none of these slots gives StyleAttr.UNKNOWN for
     * both.
     */
    @JvmStatic
    fun toStyleLayer(style: StyleSet): StyleLayer {
        val id = style.styleId
        val attrDay: StyleAttr
        val attrNight: StyleAttr
        when {
            style.icon != null -> {
                attrDay = PointStyleAttr(iconFileName = style.icon!!.iconFileName)
                attrNight = PointStyleAttr(iconFileName = style.highlightIcon!!.iconFileName)
            }

            style.line != null -> {
                // The stroke type and the dash type both come from the same lineCap byte, and from
                // borderCap for the border. LineStyle carries no separate dash field, so
                // toRealmStyleMap writes only the stroke type back.
                with(style.line!!) {
                    attrDay = PolylineStyleAttr(
                        lineFillColor = lineFillColor.toFloatArray(),
                        lineWidthType = KNDimensionType.fromId(dimensionId),
                        lineWidth = lineWidth,
                        lineStrokeType = lineCap,
                        useBorder = visible,
                        borderFillColor = borderFillColor.toFloatArray(),
                        borderWidthType = KNDimensionType.fromId(borderDimensionId),
                        borderWidth = borderWidth,
                        borderStrokeType = borderCap,
                        lineDashType = KNDashType.fromByte(lineCap),
                        borderDashType = KNDashType.fromByte(borderCap)
                    )
                }
                with(style.highlightLine!!) {
                    attrNight = PolylineStyleAttr(
                        lineFillColor = lineFillColor.toFloatArray(),
                        lineWidthType = KNDimensionType.fromId(dimensionId),
                        lineWidth = lineWidth,
                        lineStrokeType = lineCap,
                        useBorder = visible,
                        borderFillColor = borderFillColor.toFloatArray(),
                        borderWidthType = KNDimensionType.fromId(borderDimensionId),
                        borderWidth = borderWidth,
                        borderStrokeType = borderCap,
                        lineDashType = KNDashType.fromByte(lineCap),
                        borderDashType = KNDashType.fromByte(borderCap)
                    )
                }
            }

            style.polygonBorder != null -> {
                // The stored fields are reused under other names: fillOpacity feeds borderWidth,
                // and blendMode feeds both the stroke type and the dash type. toRealmStyleMap
                // writes them back in the same pairing, and on reading the dash type is recomputed
                // from blendMode.
                with(style.polygonBorder!!) {
                    attrDay = PolygonStyleAttr(
                        polygonFillColor = polygonFillColor.toFloatArray(),
                        useBorder = visible,
                        borderFillColor = borderFillColor.toFloatArray(),
                        borderWidthType = KNDimensionType.fromId(dimensionId),
                        borderWidth = fillOpacity,
                        borderStrokeType = blendMode,
                        borderDashType = KNDashType.fromByte(blendMode)
                    )
                }
                with(style.highlightPolygonBorder!!) {
                    attrNight = PolygonStyleAttr(
                        polygonFillColor = polygonFillColor.toFloatArray(),
                        useBorder = visible,
                        borderFillColor = borderFillColor.toFloatArray(),
                        borderWidthType = KNDimensionType.fromId(dimensionId),
                        borderWidth = fillOpacity,
                        borderStrokeType = blendMode,
                        borderDashType = KNDashType.fromByte(blendMode)
                    )
                }
            }

            style.polygon != null -> {
                with(style.polygon!!) {
                    // Besides the shared polygon fields, three stored border fields carry the
                    // building values: borderWidth becomes coverAlpha, borderOpacity becomes
                    // sideAlpha and borderOffset becomes heightPerFloor. toRealmStyleMap reverses
                    // exactly this pairing. No dash type is set for this attribute.
                    attrDay = ParkingBuildingPolygonStyleAttr(
                        polygonFillColor = polygonFillColor.toFloatArray(),
                        useBorder = visible,
                        borderFillColor = borderFillColor.toFloatArray(),
                        borderWidthType = KNDimensionType.fromId(dimensionId),
                        borderWidth = fillOpacity,
                        borderStrokeType = blendMode,
                        coverAlpha = borderWidth,
                        sideAlpha = borderOpacity,
                        heightPerFloor = borderOffset
                    )
                }
                with(style.highlightPolygon!!) {
                    attrNight = ParkingBuildingPolygonStyleAttr(
                        polygonFillColor = polygonFillColor.toFloatArray(),
                        useBorder = visible,
                        borderFillColor = borderFillColor.toFloatArray(),
                        borderWidthType = KNDimensionType.fromId(dimensionId),
                        borderWidth = fillOpacity,
                        borderStrokeType = blendMode,
                        coverAlpha = borderWidth,
                        sideAlpha = borderOpacity,
                        heightPerFloor = borderOffset
                    )
                }
            }

            style.polygonAttrs != null -> {
                // Per-area polygon styles are keyed by attrId; toParkingLotAreaStyleAttr decides
                // how duplicate ids are handled.
                attrDay = toParkingLotAreaStyleAttr(style.polygonAttrs!!)
                attrNight = toParkingLotAreaStyleAttr(style.highlightPolygonAttrs!!)
            }

            style.text != null -> {
                // Text slots go through the private IconEntity.toStyleAttr, which copies ten
                // fields positionally into a TextStyleAttr.
                attrDay = style.text!!.toStyleAttr()
                attrNight = style.highlightText!!.toStyleAttr()
            }

            style.textAttrs != null -> {
                // Language-keyed text styles; each entry's attrId is turned into a KNLanguageType
                // key.
                attrDay = style.textAttrs!!.toParkingTextStyleAttr()
                attrNight = style.highlightTextAttrs!!.toParkingTextStyleAttr()
            }

            else -> {
                attrDay = StyleAttr.UNKNOWN
                attrNight = StyleAttr.UNKNOWN
            }
        }
        // minZoom, priority and zIndex are passed through unchanged. maxZoom is the one value
        // converted, through KNDisplayLayerType.fromId.
        return StyleLayer(
            id,
            attrDay,
            attrNight,
            style.minZoom,
            KNDisplayLayerType.fromId(style.maxZoom),
            style.priority,
            style.zIndex
        )
    }

    /**
     * Decodes the bytes with bytesToFloats and uses the first two floats as x and y; any later
     * floats are ignored. A payload yielding fewer than two floats gives null, so toGroundSymbol
     * keeps its existing point.
     */
    @JvmStatic
    fun toFloatPoint(bytes: ByteArray): FloatPoint? {
        val floats = bytes.bytesToFloats()
        return if (floats.size < 2) null else FloatPoint(floats[0], floats[1])
    }

    /**
     * Takes the first corner of the MBR from secondPoint and the second corner from firstPoint, so
     * the stored bounds are read with their two points in reverse order. toExtendedGeometryLayer
     * uses this helper for both polygon and building bounds.
     */
    @JvmStatic
    fun toMbr(mbr: IntBounds): MBR {
        return MBR(
            IntPoint(
                mbr.secondPoint.firstInt,
                mbr.secondPoint.secondInt
            ),
            IntPoint(
                mbr.firstPoint.firstInt,
                mbr.firstPoint.secondInt
            )
        )
    }

    /**
     * Copies the eight level fields one to one in constructor order, with no checks and no change
     * of scale.
     */
    @JvmStatic
    fun toMapLevelInfo(mapLevelInfo: LevelInfo): MapLevelInfo {
        return MapLevelInfo(
            mapLevelInfo.levelKey,
            mapLevelInfo.levelOrder,
            mapLevelInfo.levelNumber,
            mapLevelInfo.labelType,
            mapLevelInfo.scaleCode,
            mapLevelInfo.displayOrder,
            mapLevelInfo.minScale,
            mapLevelInfo.maxScale
        )
    }

    /**
     * Builds a LinkedHashMap keyed by each item's attrId, in list order. If two items share an
     * attrId, put makes the later style replace the earlier one while the key keeps its first
     * position. The stored fillOpacity becomes borderWidth and blendMode becomes borderStrokeType,
     * the inverse of the pairing in toTypeWiseAttrList.
     */
    @JvmStatic
    fun toParkingLotAreaStyleAttr(styleAttr: TypeWiseAttrList): ParkingLotAreaStyleAttr {
        return ParkingLotAreaStyleAttr(linkedMapOf<Int, ParkingLotPolygonStyleAttr>().apply {
            for (typeWiseAttr in styleAttr.typeWiseAttrs) {
                put(
                    typeWiseAttr.attrId,
                    typeWiseAttr.typeWiseAttr.run {
                        ParkingLotPolygonStyleAttr(
                            polygonFillColor = polygonFillColor.toFloatArray(),
                            useBorder = visible,
                            borderFillColor = borderFillColor.toFloatArray(),
                            borderWidthType = KNDimensionType.fromId(dimensionId),
                            borderWidth = fillOpacity,
                            borderStrokeType = blendMode,
                        )
                    }
                )
            }
        })
    }

    /**
     * Converts each parking lot into a KNParkingLotInfo with its floor groups, float boundary
     * points and an integer bounding box. It then copies the logical levels and the area-type
     * descriptions. Lots, floors and levels keep the order of their source lists.
     */
    @JvmStatic
    fun toMapParkingInfo(info: BuildingInfo): MapParkingInfo {
        val parkingLots = arrayListOf<KNParkingLotInfo>()
        info.parkingLotInfos.forEach { parkingLotInfo ->
            val floors = arrayListOf<ParkingLotGroup>().apply {
                parkingLotInfo.floorInfos.forEach { floorInfo ->
                    add(ParkingLotGroup(floorInfo.x, floorInfo.floorNumber, floorInfo.name))
                }
            }
            val boundaryPoints = arrayListOf<FloatPoint>().apply {
                parkingLotInfo.boundaryPoints.forEach { point ->
                    add(FloatPoint(point.x, point.y))
                }
            }
            // Bounding box of the boundary points
            var maxX = 0
            // With no boundary points the loop below never runs, so the box stays at minimum
            // (Int.MAX_VALUE, Int.MAX_VALUE) and maximum (0, 0).
            var minX = Int.MAX_VALUE
            var minY = Int.MAX_VALUE
            var maxY = 0
            // Example: points that become IntPoint(10, 5) and IntPoint(3, 8) give minimum (3, 5)
            // and maximum (10, 8).
            boundaryPoints.map { it.toIntPoint() }.forEach { point ->
                minX = min(minX, point.x)
                minY = min(minY, point.y)
                maxX = max(maxX, point.x)
                maxY = max(maxY, point.y)
            }
            // Corners go minimum first and maximum second, unlike toMbr, which swaps the stored
            // points.
            val mbr = MBR(IntPoint(minX, minY), IntPoint(maxX, maxY))
            parkingLots.add(
                KNParkingLotInfo(
                    parkingLotInfo.lotId,
                    parkingLotInfo.name,
                    floors,
                    mbr,
                    boundaryPoints
                )
            )
        }
        // Each logical level keeps its first, second and index values, in source order.
        val logicalLevels = arrayListOf<ParkingLogicalLevel>().apply {
            info.logicalLevels.forEach { logicalLevel ->
                add(ParkingLogicalLevel(logicalLevel.first, logicalLevel.second, logicalLevel.index))
            }
        }
        // Keys keep the order of info.areaTypeDescs. When two entries map to the same
        // KNParkingLotAreaType, the later value replaces the earlier one.
        val areaTypeValues = info.areaTypeDescs.associateTo(LinkedHashMap()) {
            KNParkingLotAreaType.fromId(it.areaType) to it.description
        }
        return MapParkingInfo(parkingLots, logicalLevels, info.totalFloors, areaTypeValues)
    }

    /**
     * rotation takes the blob's scale value. When data is null or decodes to fewer than two
     * floats, point keeps the value GroundSymbol starts with, and the anchor is computed from
     * that. The anchor truncates each coordinate toward zero with toInt and adds 400000. Example:
     * a point (12.7, -3.2) gives the anchor (400012, 399997).
     */
    @JvmStatic
    fun toGroundSymbol(symbol: ScalarBlob): GroundSymbol {
        return GroundSymbol().apply {
            rotation = symbol.scale
            symbol.data?.let { bytes ->
                toFloatPoint(bytes)?.let { point = it }
            }
            // Read after the optional overwrite above, so the anchor follows the decoded point.
            val fixed = point
            // Shift the point by the map center
            anchorPoint = IntPoint(400000, 400000).let {
                IntPoint(
                    (fixed.x.toInt() + it.x),
                    (fixed.y.toInt() + it.y)
                )
            }
        }
    }

    /**
     * Builds a GeometryLayer from an LteCellGroup. A null cells list leaves items as they are, and a
     * null neighbors list leaves children null instead of empty.
     */
    @JvmStatic
    fun toGeometryLayer(layer: LteCellGroup): GeometryLayer {
        return GeometryLayer().apply {
            level = layer.sequenceNumber
            // entryCount is read as a GeometryLayerType id. Only LINE, POLYGON and BUILDING give
            // the children below any names.
            type = GeometryLayerType.fromId(layer.entryCount)
            layer.entryList?.let {
                // Each blob becomes one GroundSymbol, in list order; an empty list gives an empty
                // items list.
                items = arrayListOf<GroundSymbol>().apply {
                    it.forEach { symbol ->
                        add(toGroundSymbol(symbol))
                    }
                }
            }
            children = layer.relatedEntries?.let { list ->
                arrayListOf<LayerData>().apply {
                    list.forEach {
                        add(LayerData().apply {
                            // Seven payloads are copied into the LayerData fields as the read
                            // methods return them, without decoding.
                            vertexData = it.readAttributeRecord()
                            indexData = it.readGuidanceJson()
                            normalData = it.readInfoBytes()
                            textureData = it.readKeyBytes()
                            colorData = it.readMappingBytes()
                            shapeData = it.readSizeBytes()
                            labelData = it.readRouteGuideJson()
                            // nextId is called once per child. this.key needs its explicit
                            // receiver because the local key shadows the property. Example: if
                            // nextId returns 7 for a LINE layer, the child gets name "7_10", key
                            // "7_12" and code "7_13". Types other than the three listed leave
                            // these fields unset.
                            val key = LayerObjectBuilder.nextId()
                            when (type) {
                                GeometryLayerType.LINE -> {
                                    name = "${key}_10"
                                    this.key = "${key}_12"
                                    code = "${key}_13"
                                }

                                GeometryLayerType.POLYGON -> {
                                    name = "${key}_11"
                                    this.key = "${key}_14"
                                    title = "${key}_15"
                                    code = "${key}_16"
                                }

                                // BUILDING children get a label but no key, while POLYGON children
                                // get a key and a title but no label.
                                GeometryLayerType.BUILDING -> {
                                    name = "${key}_20"
                                    title = "${key}_25"
                                    code = "${key}_27"
                                    label = "${key}_26"
                                }

                                else -> {}
                            }
                        })
                    }
                }
            }
            // A non-null payload must decode to at least four floats, or get throws. They are the
            // layer's rectangle.
            layer.encodedData?.let { bytes ->
                bytes.bytesToFloats().run {
                    // Only indices 0 to 3 are read; any further floats are ignored.
                    LayerObjectBuilder.setRectangle(points, get(0), get(1), get(2), get(3))
                }
            }
        }
    }

    @JvmStatic
    fun toExtendedGeometryLayer(layer: LteCellSet): ParkingLayer {
        // Builds a ParkingLayer the same way toGeometryLayer builds a GeometryLayer, with three
        // differences. code, areaLevel and type are read from the cell set, each child has five
        // payloads instead of seven, and the name suffixes are in the 50s and 60s instead of the
        // 10s and 20s. For PARKING_AREA layers it also decodes the polygon and building area lists
        // and then calls groupAreas. A null strings list leaves items unchanged, and a null blocks
        // list sets children to null.
        return ParkingLayer().apply {
            code = layer.readId()
            areaLevel = layer.readCenter()
            // type must be assigned before the PARKING_AREA check further down, which reads it.
            type = GeometryLayerType.fromId(layer.readName())
            layer.readStrings()?.let {
                items = arrayListOf<GroundSymbol>().apply {
                    it.forEach { symbol ->
                        add(toGroundSymbol(symbol))
                    }
                }
            }
            children = layer.readBlocks()?.let { list ->
                arrayListOf<LayerData>().apply {
                    list.forEach {
                        add(LayerData().apply {
                            vertexData = it.readFirst()
                            indexData = it.readSecond()
                            normalData = it.readThird()
                            textureData = it.readSnapshot()
                            colorData = it.readContent()
                            // As in toGeometryLayer, nextId is called once per child, and this.key
                            // needs its receiver because the local key shadows it. Example: id 7
                            // on a POLYGON layer gives name "7_51", key "7_54", title "7_55" and
                            // code "7_56".
                            val key = LayerObjectBuilder.nextId()
                            when (type) {
                                GeometryLayerType.LINE -> {
                                    name = "${key}_50"
                                    this.key = "${key}_52"
                                    code = "${key}_53"
                                }

                                GeometryLayerType.POLYGON -> {
                                    name = "${key}_51"
                                    this.key = "${key}_54"
                                    title = "${key}_55"
                                    code = "${key}_56"
                                }

                                GeometryLayerType.BUILDING -> {
                                    name = "${key}_60"
                                    title = "${key}_65"
                                    code = "${key}_67"
                                    label = "${key}_66"
                                }

                                else -> {}
                            }
                        })
                    }
                }
            }
            // A non-null payload must decode to at least four floats: the layer's rectangle.
            layer.readPolygonRefs()?.let { bytes ->
                bytes.bytesToFloats().run {
                    // A payload that decodes to fewer than four floats throws from get; any floats
                    // after the fourth are ignored.
                    LayerObjectBuilder.setRectangle(points, get(0), get(1), get(2), get(3))
                }
            }
            // Area lists are decoded only for PARKING_AREA. Other types leave polygonInfos and
            // buildingInfos as ParkingLayer sets them.
            if (type == GeometryLayerType.PARKING_AREA) {
                // A null attribute list sets polygonInfos to null. Each entry keeps its id, maps
                // its level through KNParkingLotAreaType.fromId and carries its geometry as a
                // PolygonObject.
                polygonInfos = layer.readAttribute()?.let { list ->
                    arrayListOf<ParkingAreaPolygonInfo>().apply {
                        list.forEach {
                            add(ParkingAreaPolygonInfo(
                                it.id,
                                KNParkingLotAreaType.fromId(it.level),
                                PolygonObject().apply {
                                    // Each geometry field is decoded on its own and stays null
                                    // when its source is null: vertices as floats, bounds through
                                    // toMbr, indices as shorts.
                                    vertices = it.polygon.rawData?.bytesToFloats()
                                    bounds = it.polygon.shape?.let { shape -> toMbr(shape) }
                                    // The array keeps one slot per stored entry, so positions line
                                    // up with the source. A null entry is replaced by
                                    // TriangulationFactory.createTriangulation(0) rather than left
                                    // null.
                                    triangulations = it.polygon.indices?.let { indices ->
                                        Array(indices.size) { i ->
                                            indices[i]?.run {
                                                GLTriangulation(
                                                    index,
                                                    idxArr.bytesToShorts()
                                                )
                                            } ?: TriangulationFactory.createTriangulation(0)
                                        }
                                    }
                                    indices = it.polygon.extra?.bytesToShorts()
                                }
                            ))
                        }
                    }
                }
                // Buildings are decoded like the polygons above, plus a height and optional roof
                // and wall indices. A null city list sets buildingInfos to null.
                buildingInfos = layer.readCity()?.let { list ->
                    arrayListOf<ParkingAreaBuildingInfo>().apply {
                        list.forEach {
                            add(ParkingAreaBuildingInfo(
                                it.id,
                                KNParkingLotAreaType.fromId(it.level),
                                BuildingObject().apply {
                                    vertices = it.building.rawData?.bytesToFloats()
                                    bounds = it.building.shape?.let { shape -> toMbr(shape) }
                                    triangulations = it.building.indices?.let { indices ->
                                        Array(indices.size) { i ->
                                            indices[i]?.run {
                                                GLTriangulation(
                                                    index,
                                                    idxArr.bytesToShorts()
                                                )
                                            } ?: TriangulationFactory.createTriangulation(0)
                                        }
                                    }
                                    indices = it.building.extra?.bytesToShorts()
                                    // For an integer flags value, toByte keeps only the low eight
                                    // bits, so 300 becomes 44.
                                    height = it.building.flags.toByte()
                                    // Roof and wall indices keep one slot per stored vertex blob.
                                    roofIndex = it.building.parentA?.run {
                                        GLIndex(
                                            count,
                                            Array(vtxArr.size) { i ->
                                                vtxArr[i].bytesToShorts()
                                            }
                                        )
                                    }
                                    // A null parentB leaves wallIndex null, as a null parentA does
                                    // for roofIndex. count is passed through unchanged and is not
                                    // checked against the array size.
                                    wallIndex = it.building.parentB?.run {
                                        GLIndex(
                                            count,
                                            Array(vtxArr.size) { i ->
                                                vtxArr[i].bytesToShorts()
                                            }
                                        )
                                    }
                                }
                            ))
                        }
                    }
                }
                // Runs only after both polygonInfos and buildingInfos are assigned, so it sees the
                // lists decoded above, including any null ones.
                groupAreas()
            }
        }
    }

    /**
     * Copies the array element by element, in order, into a new RealmList; an empty array gives an
     * empty list.
     */
    @JvmStatic
    fun toRealmFloatList(arr: FloatArray): RealmList<Float> {
        val list = RealmList<Float>()
        for (value in arr) {
            list.add(value)
        }
        return list
    }

    /**
     * Inverse of toParkingLotAreaStyleAttr: each map entry becomes one TypeWiseAttrItem, in the
     * map's iteration order. borderWidth is stored as fillOpacity, borderStrokeType as blendMode,
     * and the width type as its id. Converting the result back gives a map with the same keys in
     * the same order.
     */
    @JvmStatic
    fun toTypeWiseAttrList(styleAttr: ParkingLotAreaStyleAttr): TypeWiseAttrList {
        return TypeWiseAttrList(
            typeWiseAttrs = RealmList<TypeWiseAttrItem>().apply {
                styleAttr.typeWiseAttrMap.forEach {
                    add(TypeWiseAttrItem(
                        attrId = it.key,
                        typeWiseAttr = it.value.run {
                            PolygonFillStyle(
                                polygonFillColor = toRealmFloatList(polygonFillColor),
                                visible = useBorder,
                                borderFillColor = toRealmFloatList(borderFillColor),
                                dimensionId = borderWidthType.id,
                                fillOpacity = borderWidth,
                                blendMode = borderStrokeType,
                            )
                        }
                    ))
                }
            }
        )
    }

    /**
     * Passes the ten text fields positionally, from fontSize through iconAnchorY. The order
     * matches the pairing that the TextStyleAttr branch of toRealmStyleMap spells out by name.
     */
    private fun TextStyleAttr.toIconEntity(): IconEntity {
        return IconEntity(
            fontSize,
            bold,
            shadow,
            fontColor,
            bgColor,
            shadowColor,
            type,
            iconFileName,
            iconAnchorX,
            iconAnchorY
        )
    }

    /**
     * Keys each entry by KNLanguageType.fromValue(attrId), in list order. If two ids map to the
     * same language, the later style is kept at the key's first position.
     */
    private fun AttrList.toParkingTextStyleAttr(): StyleAttr {
        return ParkingTextStyleAttr(
            typeWiseAttrMap = linkedMapOf<KNLanguageType, TextStyleAttr>().apply {
                typeWiseAttrs.forEach {
                    put(KNLanguageType.fromValue(it.attrId), it.attr.toStyleAttr())
                }
            }
        )
    }

    /**
     * Reverse of toIconEntity: the ten IconEntity fields are passed positionally into
     * TextStyleAttr, sortOrder first and alpha last.
     */
    private fun IconEntity.toStyleAttr(): TextStyleAttr {
        return TextStyleAttr(
            sortOrder,
            enabled,
            selected,
            menuIndex,
            level,
            maxCount,
            iconType,
            iconFileName,
            scale,
            alpha
        )
    }

    /**
     * A null map gives an empty list. Each entry becomes an IndexedStyle holding the map key and a
     * StyleSet, in which the runtime class of attrDay chooses one style slot and its highlight
     * partner. The night attribute is cast to the day attribute's class with as, so a pair of
     * different classes throws ClassCastException. A day attribute of any other class leaves the
     * slots as the StyleSet constructor sets them.
     */
    @JvmStatic
    fun toRealmStyleMap(map: Map<Int, StyleLayer>?): RealmList<IndexedStyle> {
        return RealmList<IndexedStyle>().apply {
            map?.forEach { entry ->
                add(IndexedStyle(entry.key,
                    StyleSet(
                        entry.value.index,
                        entry.value.order,
                        entry.value.displayLayerType.id,
                        entry.value.minLevel,
                        entry.value.maxLevel
                    ).apply {
                        // when tests the classes in the listed order and takes the first match.
                        when (val attr = entry.value.attrDay) {
                            is PointStyleAttr -> {
                                icon = IconFile(attr.iconFileName)
                                val nightAttr = (entry.value.attrNight as PointStyleAttr)
                                highlightIcon = IconFile(nightAttr.iconFileName)
                            }

                            is PolylineStyleAttr -> {
                                // No dash type is written; toStyleLayer later derives it from
                                // lineCap and borderCap.
                                line = LineStyle(
                                    lineFillColor = toRealmFloatList(attr.lineFillColor),
                                    dimensionId = attr.lineWidthType.id,
                                    lineWidth = attr.lineWidth,
                                    lineCap = attr.lineStrokeType,
                                    visible = attr.useBorder,
                                    borderFillColor = toRealmFloatList(attr.borderFillColor),
                                    borderDimensionId = attr.borderWidthType.id,
                                    borderWidth = attr.borderWidth,
                                    borderCap = attr.borderStrokeType
                                )
                                val nightAttr = (entry.value.attrNight as PolylineStyleAttr)
                                highlightLine = LineStyle(
                                    lineFillColor = toRealmFloatList(nightAttr.lineFillColor),
                                    dimensionId = nightAttr.lineWidthType.id,
                                    lineWidth = nightAttr.lineWidth,
                                    lineCap = nightAttr.lineStrokeType,
                                    visible = nightAttr.useBorder,
                                    borderFillColor = toRealmFloatList(nightAttr.borderFillColor),
                                    borderDimensionId = nightAttr.borderWidthType.id,
                                    borderWidth = nightAttr.borderWidth,
                                    borderCap = nightAttr.borderStrokeType
                                )
                            }

                            is PolygonStyleAttr -> {
                                // borderWidth is stored in fillOpacity and borderStrokeType in
                                // blendMode, the pairing that toStyleLayer reads back.
                                polygonBorder = PolygonBorderStyle(
                                    polygonFillColor = toRealmFloatList(attr.polygonFillColor),
                                    visible = attr.useBorder,
                                    borderFillColor = toRealmFloatList(attr.borderFillColor),
                                    dimensionId = attr.borderWidthType.id,
                                    fillOpacity = attr.borderWidth,
                                    blendMode = attr.borderStrokeType
                                )
                                val nightAttr = (entry.value.attrNight as PolygonStyleAttr)
                                highlightPolygonBorder = PolygonBorderStyle(
                                    polygonFillColor = toRealmFloatList(nightAttr.polygonFillColor),
                                    visible = nightAttr.useBorder,
                                    borderFillColor = toRealmFloatList(nightAttr.borderFillColor),
                                    dimensionId = nightAttr.borderWidthType.id,
                                    fillOpacity = nightAttr.borderWidth,
                                    blendMode = nightAttr.borderStrokeType
                                )
                            }

                            is ParkingBuildingPolygonStyleAttr -> {
                                // coverAlpha, sideAlpha and heightPerFloor are stored in
                                // borderWidth, borderOpacity and borderOffset, matching the read
                                // in toStyleLayer.
                                polygon = PolygonStyle(
                                    polygonFillColor = toRealmFloatList(attr.polygonFillColor),
                                    visible = attr.useBorder,
                                    borderFillColor = toRealmFloatList(attr.borderFillColor),
                                    dimensionId = attr.borderWidthType.id,
                                    fillOpacity = attr.borderWidth,
                                    blendMode = attr.borderStrokeType,
                                    borderWidth = attr.coverAlpha,
                                    borderOpacity = attr.sideAlpha,
                                    borderOffset = attr.heightPerFloor
                                )
                                val nightAttr =
                                    (entry.value.attrNight as ParkingBuildingPolygonStyleAttr)
                                highlightPolygon = PolygonStyle(
                                    polygonFillColor = toRealmFloatList(nightAttr.polygonFillColor),
                                    visible = nightAttr.useBorder,
                                    borderFillColor = toRealmFloatList(nightAttr.borderFillColor),
                                    dimensionId = nightAttr.borderWidthType.id,
                                    fillOpacity = nightAttr.borderWidth,
                                    blendMode = nightAttr.borderStrokeType,
                                    borderWidth = nightAttr.coverAlpha,
                                    borderOpacity = nightAttr.sideAlpha,
                                    borderOffset = nightAttr.heightPerFloor
                                )
                            }

                            is ParkingLotAreaStyleAttr -> {
                                polygonAttrs = toTypeWiseAttrList(attr)
                                highlightPolygonAttrs =
                                    toTypeWiseAttrList(entry.value.attrNight as ParkingLotAreaStyleAttr)
                            }

                            is TextStyleAttr -> {
                                // Same field pairing as the private toIconEntity, written out by
                                // name.
                                text = IconEntity(
                                    sortOrder = attr.fontSize,
                                    enabled = attr.bold,
                                    selected = attr.shadow,
                                    menuIndex = attr.fontColor,
                                    level = attr.bgColor,
                                    maxCount = attr.shadowColor,
                                    iconType = attr.type,
                                    iconFileName = attr.iconFileName,
                                    scale = attr.iconAnchorX,
                                    alpha = attr.iconAnchorY
                                )
                                val nightAttr = (entry.value.attrNight as TextStyleAttr)
                                highlightText = IconEntity(
                                    sortOrder = nightAttr.fontSize,
                                    enabled = nightAttr.bold,
                                    selected = nightAttr.shadow,
                                    menuIndex = nightAttr.fontColor,
                                    level = nightAttr.bgColor,
                                    maxCount = nightAttr.shadowColor,
                                    iconType = nightAttr.type,
                                    iconFileName = nightAttr.iconFileName,
                                    scale = nightAttr.iconAnchorX,
                                    alpha = nightAttr.iconAnchorY
                                )
                            }

                            is ParkingTextStyleAttr -> {
                                // Each language key is stored as its value, which
                                // toParkingTextStyleAttr turns back into a key with
                                // KNLanguageType.fromValue. Entries keep the map's iteration
                                // order.
                                textAttrs = attr.run {
                                    AttrList(
                                        typeWiseAttrs = RealmList<AttrEntry>().apply {
                                            attr.typeWiseAttrMap.forEach { item ->
                                                add(
                                                    AttrEntry(
                                                        item.key.value,
                                                        item.value.toIconEntity()
                                                    )
                                                )
                                            }
                                        })
                                }
                                // Same conversion for the night map; inside run, typeWiseAttrMap
                                // refers to the night attribute after the cast.
                                highlightTextAttrs =
                                    (entry.value.attrNight as ParkingTextStyleAttr).run {
                                        AttrList(
                                            typeWiseAttrs = RealmList<AttrEntry>().apply {
                                                typeWiseAttrMap.forEach { item ->
                                                    add(
                                                        AttrEntry(
                                                            item.key.value,
                                                            item.value.toIconEntity()
                                                        )
                                                    )
                                                }
                                            })
                                    }
                            }

                            else -> {}
                        }
                    })
                )
            }
        }
    }
}
