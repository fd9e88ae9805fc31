/*
 * Decodes big-endian binary style packages into day and night style pools and then into maps of
 * StyleLayer keyed by layer id. parseGeoStyles and parseTextStyles read a version int and several
 * int-length-prefixed blocks. They parse the style pools before the layer reference block, because
 * each layer record looks up its style id in both the day and the night pool. parseStyleSet
 * instead reads one combined stream in a single sequential pass, tagging each entry with a theme
 * int. parseAll runs the two block-based parsers on separate streams. For any version other than
 * 1, each parser returns its result wrapper holding only nulls.
 */
package com.brisavik.knsdk.scene

import android.graphics.Color
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.ResultCodeMessage
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.map.KNParkingLotAreaType
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDashType
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDisplayLayerType
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.converter.KNRouteColorToGLCode
import com.brisavik.knsdk.style.StyleAttr
import com.brisavik.knsdk.style.StyleLayer
import com.brisavik.knsdk.styleattr.ParkingBuildingPolygonStyleAttr
import com.brisavik.knsdk.styleattr.ParkingLotAreaStyleAttr
import com.brisavik.knsdk.styleattr.ParkingTextStyleAttr
import com.brisavik.knsdk.styleattr.PointStyleAttr
import com.brisavik.knsdk.styleattr.PolygonStyleAttr
import com.brisavik.knsdk.styleattr.PolylineStyleAttr
import com.brisavik.knsdk.styleattr.TextStyleAttr
import java.util.Locale

/*
 * 지오메트리 & StencilText 스타일 로더
 */
object StyleDataParser {
    /*
     * 지오메트리 스타일 참조 정보
     */
    data class GeometryStyleMetadata(
        val styleId: Int,
        val startLogicalLevelId: Int,
        val endLogicalLevelId: Int,
        val drawSequence: Int
    )

    /*
     * 스테실 텍스트 스타일 참조 정보
     */
    data class TextStyleMetadata(
        val styleId: Int,
        val startLogicalLevelId: Int,
        val endLogicalLevelId: Int
    )

    /*
     * 지오메트리 스타일 맵 & 백그라운드 정보
     */
    fun parseGeoStyles(dataStream: ByteArray): ThemeColors {
        /**
         * The header is the version followed by three blocks, in the order layer references, day
         * pool, night pool. Each block is an int length and then that many bytes. All three are
         * copied out with readBytes before the reader is repointed with setData, so the pools can
         * be parsed before the references even though the references come first in the stream.
         */
        val binaryReader = BigEndianReader(dataStream)

        /**
         * Only version 1 is parsed. Any other value skips every block and returns ThemeColors with
         * two null background colours and a null layer map.
         */
        val styleVersion = binaryReader.readInt()

        /**
         * Null when the version is unknown or the layer block is empty. It is an empty map when
         * every layer record was dropped for a missing style.
         */
        var styleLayerAttrRefs: LinkedHashMap<Int, StyleLayer>?

        var dayStylePoolAttrs: LinkedHashMap<Int, StyleAttr>?
        var daySegmentsRefs: ByteArray?
        var daySegmentsColor: FloatArray? = null

        /**
         * The day and night pools map style id to attribute. A later record with the same style id
         * replaces the earlier one in that pool, whatever its kind.
         */
        var nightStylePoolAttrs: LinkedHashMap<Int, StyleAttr>?
        var nightSegmentsRefs: ByteArray?
        var nightSegmentsColor: FloatArray? = null

        if (styleVersion == 1) {
            // 엔트리 스트 - 스타일 레이어 참조 레퍼런스 데이터
            val styleLayerRefsLen = binaryReader.readInt()
            // A zero length yields an empty array, which the isNotEmpty checks below treat as an
            // absent block.
            val styleLayerRefs = binaryReader.readBytes(styleLayerRefsLen)
            styleLayerAttrRefs = LinkedHashMap()

            // 주간
            val daySegmentsRefsLen = binaryReader.readInt()
            daySegmentsRefs = binaryReader.readBytes(daySegmentsRefsLen)
            dayStylePoolAttrs = LinkedHashMap()

            // 야간
            val nightSegmentsRefsLen = binaryReader.readInt()
            nightSegmentsRefs = binaryReader.readBytes(nightSegmentsRefsLen)
            nightStylePoolAttrs = LinkedHashMap()

            // 주간 스타일 맵 풀 파싱
            if (daySegmentsRefs.isNotEmpty()) {
                // From here every read comes from the day block. The outer stream is not read
                // again, which is why all three blocks were copied out beforehand.
                binaryReader.setData(daySegmentsRefs)
                // 주간 백그라운드
                daySegmentsColor = GeometryUtil.argbToFloats(binaryReader.readInt())
                // 포인트 스타일
                val poiPoolLen = binaryReader.readInt()
                // Point records are an int style id followed by a string from
                // readByteLengthString. That string is the only value PointStyleAttr receives.
                for (pp in 0 until poiPoolLen) {
                    val styleId = binaryReader.readInt()
                    val textId = binaryReader.readByteLengthString()
                    val dayStylePoolAttr = PointStyleAttr(textId)
                    dayStylePoolAttrs[styleId] = dayStylePoolAttr
                }
                // 폴리라인 스타일
                val polylinePoolLen = binaryReader.readInt()
                // Record boundaries are not marked, so the fields must be read in exactly this
                // order: id, main colour, thickness, dimension byte, dash byte, edge colour, edge
                // thickness, edge dimension byte. With four-byte ints and floats, that is
                // 4+4+4+1+1+4+4+1 = 23 bytes per record.
                for (pp in 0 until polylinePoolLen) {
                    val styleId = binaryReader.readInt()
                    val mainColor = binaryReader.readInt()
                    val mainThickness = binaryReader.readFloat()
                    val mainDimension = binaryReader.readByte()
                    val mainDash = binaryReader.readByte().toBoolean()

                    val edgeColor = binaryReader.readInt()
                    val edgeThickness = binaryReader.readFloat()
                    val edgeDimension = binaryReader.readByte()

                    // Each dimension byte is passed twice to PolylineStyleAttr, once converted by
                    // KNDimensionType.fromByte and once unchanged.
                    val dayStylePoolAttr = PolylineStyleAttr(
                        GeometryUtil.argbToFloats(mainColor),
                        KNDimensionType.fromByte(mainDimension),
                        mainThickness,
                        mainDimension,
                        mainDash,
                        GeometryUtil.argbToFloats(edgeColor),
                        KNDimensionType.fromByte(edgeDimension),
                        edgeThickness,
                        edgeDimension,
                        KNDashType.fromByte(mainDimension),
                        KNDashType.fromByte(edgeDimension)
                    )

                    dayStylePoolAttrs[styleId] = dayStylePoolAttr
                }

                // 폴리곤 스타일
                val polygonPoolLen = binaryReader.readInt()
                // Polygon records have no main thickness, main dimension or dash, only the edge
                // has them. With four-byte ints and floats, that is 4+4+1+4+4+1 = 18 bytes per
                // record.
                for (pp in 0 until polygonPoolLen) {
                    val styleId = binaryReader.readInt()
                    val mainColor = binaryReader.readInt()
                    val mainFilled = binaryReader.readByte().toBoolean()
                    val edgeColor = binaryReader.readInt()
                    val edgeThickness = binaryReader.readFloat()
                    val edgeDimension = binaryReader.readByte()

                    val dayStylePoolAttr = PolygonStyleAttr(
                        GeometryUtil.argbToFloats(mainColor),
                        mainFilled,
                        GeometryUtil.argbToFloats(edgeColor),
                        KNDimensionType.fromByte(edgeDimension),
                        edgeThickness,
                        edgeDimension,
                        KNDashType.fromByte(edgeDimension)
                    )

                    dayStylePoolAttrs[styleId] = dayStylePoolAttr
                }
            }

            // 야간 스타일 맵 풀 파싱
            if (nightSegmentsRefs.isNotEmpty()) {
                // The night block uses the same layout and the same steps as the day block, but
                // fills the separate night pool. A layout change to one block must be repeated in
                // the other.
                binaryReader.setData(nightSegmentsRefs)
                // 야간 백그라운드
                nightSegmentsColor = GeometryUtil.argbToFloats(binaryReader.readInt())

                // 포인트 스타일
                val poiPoolLen = binaryReader.readInt()
                for (pp in 0 until poiPoolLen) {
                    val styleId = binaryReader.readInt()
                    val textId = binaryReader.readByteLengthString()
                    val nightStylePoolAttr = PointStyleAttr(textId)
                    nightStylePoolAttrs[styleId] = nightStylePoolAttr
                }
                // 폴리라인 스타일
                val polylinePoolLen = binaryReader.readInt()
                for (pp in 0 until polylinePoolLen) {
                    val styleId = binaryReader.readInt()
                    val mainColor = binaryReader.readInt()
                    val mainThickness = binaryReader.readFloat()
                    val mainDimension = binaryReader.readByte()
                    val mainDash = binaryReader.readByte().toBoolean()

                    val edgeColor = binaryReader.readInt()
                    val edgeThickness = binaryReader.readFloat()
                    val edgeDimension = binaryReader.readByte()

                    val nightStylePoolAttr = PolylineStyleAttr(
                        GeometryUtil.argbToFloats(mainColor),
                        KNDimensionType.fromByte(mainDimension),
                        mainThickness,
                        mainDimension,
                        mainDash,
                        GeometryUtil.argbToFloats(edgeColor),
                        KNDimensionType.fromByte(edgeDimension),
                        edgeThickness,
                        edgeDimension,
                        KNDashType.fromByte(mainDimension),
                        KNDashType.fromByte(edgeDimension)
                    )

                    nightStylePoolAttrs[styleId] = nightStylePoolAttr
                }

                // 폴리곤 스타일
                val polygonPoolLen = binaryReader.readInt()
                for (pp in 0 until polygonPoolLen) {
                    val styleId = binaryReader.readInt()
                    val mainColor = binaryReader.readInt()
                    val mainFilled = binaryReader.readByte().toBoolean()
                    val edgeColor = binaryReader.readInt()
                    val edgeThickness = binaryReader.readFloat()
                    val edgeDimension = binaryReader.readByte()

                    val nightStylePoolAttr = PolygonStyleAttr(
                        GeometryUtil.argbToFloats(mainColor),
                        mainFilled,
                        GeometryUtil.argbToFloats(edgeColor),
                        KNDimensionType.fromByte(edgeDimension),
                        edgeThickness,
                        edgeDimension,
                        KNDashType.fromByte(edgeDimension)
                    )

                    nightStylePoolAttrs[styleId] = nightStylePoolAttr
                }
            }


            // 레퍼런스 로드
            if (styleLayerRefs.isNotEmpty()) {
                // 스타일 레이어 맵 로드
                binaryReader.setData(styleLayerRefs)
                // Layer references are parsed last, so both pools are complete before any lookup.
                // Each record is: layer id int, style id int, one byte, layer index int, display
                // layer byte, then the two level shorts.
                val layerCount = binaryReader.readInt()
                for (i in 0 until layerCount) {
                    val id = binaryReader.readInt()
                    val styleId = binaryReader.readInt()
                    val unusedByte =
                        binaryReader.readByte()

                    val layerIndex = binaryReader.readInt()
                    val displayLayerId = binaryReader.readByte()
                    // Byte.toInt sign-extends the display layer byte. For example, a stored 0x80
                    // reaches fromId as -128, not 128.
                    val displayLayerType = KNDisplayLayerType.fromId(displayLayerId.toInt())

                    // A style id absent from either pool gives null here. The record is still read
                    // to its end, but its layer is dropped and logged.
                    val dayAttr = dayStylePoolAttrs[styleId]
                    val nightAttr = nightStylePoolAttrs[styleId]

                    // The levels are read before the null check so that every layer record is
                    // fully consumed, even one that ends up dropped. Otherwise the next record
                    // would start at the wrong offset.
                    val minLevel = binaryReader.readShort()
                    val maxLevel = binaryReader.readShort()

                    // A layer needs both themes, so a style present only in the day pool produces
                    // no StyleLayer. The map is keyed by layer id: a repeated id keeps the last
                    // record's values, but keeps the iteration position of its first appearance.
                    if (dayAttr != null && nightAttr != null) {
                        styleLayerAttrRefs[id] = StyleLayer(
                            layerIndex, dayAttr, nightAttr, styleId,
                            displayLayerType, minLevel.toInt(), maxLevel.toInt()
                        )
                    } else {
                        // The ?. calls mean nothing is logged when sharedAnalytixLogManager
                        // returns null, and an empty transId is used when there is no connection.
                        // The loop continues in both cases.
                        KNSDK.sharedAnalytixLogManager()?.addLog(
                            ResultCodeMessage(
                                3,
                                "[GEO]_Style load fail : [ $styleId, $id]",
                                KNSDK.sharedConnection()?.transId ?: ""
                            )
                        )
                    }
                }
            } else {
                // An empty layer block gives null rather than an empty map, even when the pools
                // held styles. Callers therefore see the same null as for an unknown version.
                styleLayerAttrRefs = null
            }
        } else {
            styleLayerAttrRefs = null
        }

        /**
         * ThemeColors receives the day colour, night colour and layer map in that order, and any
         * of the three may be null.
         */
        return ThemeColors(
            daySegmentsColor,
            nightSegmentsColor,
            styleLayerAttrRefs
        )
    }

    /*
     * v1-stylepak 통합본
     */
    fun parseStyleSet(dataStream: ByteArray): MapStyle  {
        // The combined format has no length-prefixed blocks. Geometry references, geometry styles,
        // text references and text styles follow one another in a single stream, so every field of
        // every section must be consumed in order for the next section to start at the right
        // offset.
        val binaryReader = BigEndianReader(dataStream)

        // For any version other than 1, nothing further is read and MapStyle(null, null) is
        // returned at the end.
        val styleVersion = binaryReader.readInt()

        var geometryStyleAttrRefs: LinkedHashMap<Int, GeometryStyleMetadata>?
        var textStyleAttrRefs: LinkedHashMap<Int, TextStyleMetadata>?
        var geometryDayStylePoolAttrs: LinkedHashMap<Int, StyleAttr>?
        var geometryNightStylePoolAttrs: LinkedHashMap<Int, StyleAttr>?

        if (styleVersion == 1) {
            geometryStyleAttrRefs = LinkedHashMap()
            textStyleAttrRefs = LinkedHashMap()
            geometryDayStylePoolAttrs = LinkedHashMap()
            geometryNightStylePoolAttrs = LinkedHashMap()

            // 우선 지오메트리부터
            run {
                // Four bytes are skipped before each reference map and before each style section,
                // and their content is never read. Skipping too few or too many would shift every
                // later field.
                binaryReader.skip(4)
                // 엔트리 레퍼런스 맵 - 레이어 스타일 맵
                val glsRefSet = binaryReader.readInt()
                // Each geometry reference record is five ints: layer id, style id, start level,
                // end level, draw sequence. They are stored as GeometryStyleMetadata keyed by
                // layer id.
                for (i in 0 until glsRefSet) {
                    val glsId = binaryReader.readInt()
                    val styleId = binaryReader.readInt()
                    val start = binaryReader.readInt()
                    val end = binaryReader.readInt()
                    val seq = binaryReader.readInt()
                    geometryStyleAttrRefs[glsId] = GeometryStyleMetadata(styleId, start, end, seq)
                }

                binaryReader.skip(4)
                // 레이어 스타일 스타일 이요
                val glscSize = binaryReader.readInt()
                // Each style id is followed by a count of themed entries. Theme 0 writes to the
                // day pool and any other value to the night pool. Example: two entries with themes
                // 0 and 1 give the style one attribute in each pool. Two entries that both have
                // theme 0 leave only the second in the day pool and nothing in the night pool.
                for (i in 0 until glscSize) {
                    val styleId = binaryReader.readInt()
                    val mapsize = binaryReader.readInt()
                    for (c in 0 until mapsize) {
                        val theme = binaryReader.readInt()
                        val text = binaryReader.readByte()
                        // The length prefix here is a single byte, passed to readString through
                        // toInt.
                        val textId = binaryReader.readString(text.toInt())
                        val point = PointStyleAttr(textId)

                        if (theme == 0) {
                            geometryDayStylePoolAttrs[styleId] = point

                        } else {
                            geometryNightStylePoolAttrs[styleId] = point

                        }
                    }
                }

                val gulsbSize = binaryReader.readInt()
                // Polyline entries in this format carry an int dimension id before each thickness,
                // resolved with KNDimensionType.fromId. The raw byte after the thickness is still
                // passed as well. With four-byte ints and floats, an entry including its theme int
                // is 31 bytes.
                for (i in 0 until gulsbSize) {
                    val styleId = binaryReader.readInt()
                    val mapsize = binaryReader.readInt()

                    for (c in 0 until mapsize) {
                        val theme = binaryReader.readInt()
                        val mainColor = binaryReader.readInt()
                        val mainDimensionId = binaryReader.readInt()
                        val mainThickness = binaryReader.readFloat()
                        val mainDimension = binaryReader.readByte()
                        val mainDash = binaryReader.readByte().toBoolean()
                        val edgeColor = binaryReader.readInt()
                        val edgeDimensionId = binaryReader.readInt()
                        val edgeThickness = binaryReader.readFloat()
                        val edgeDimension = binaryReader.readByte()
                        val polyline = PolylineStyleAttr(
                            GeometryUtil.argbToFloats(mainColor),
                            KNDimensionType.fromId(mainDimensionId),
                            mainThickness,
                            mainDimension,
                            mainDash,
                            GeometryUtil.argbToFloats(edgeColor),
                            KNDimensionType.fromId(edgeDimensionId),
                            edgeThickness,
                            edgeDimension,
                            KNDashType.fromByte(mainDimension),
                            KNDashType.fromByte(edgeDimension)
                        )

                        if (theme == 0) {
                            geometryDayStylePoolAttrs[styleId] = polyline

                        } else {
                            geometryNightStylePoolAttrs[styleId] = polyline

                        }
                    }
                }

                val gulgbSize = binaryReader.readInt()
                // Polygon entries: theme, fill colour, fill flag, edge colour, edge dimension id,
                // edge thickness, edge dimension byte. Like polylines here, the dimension type
                // comes from an int id rather than from the byte.
                for (i in 0 until gulgbSize) {
                    val styleId = binaryReader.readInt()
                    val mapsize = binaryReader.readInt()

                    for (c in 0 until mapsize) {
                        val theme = binaryReader.readInt()
                        val mainColor = binaryReader.readInt()
                        val mainFill = binaryReader.readByte().toBoolean()
                        val edgeColor = binaryReader.readInt()
                        val edgeDimensionId = binaryReader.readInt()
                        val edgeThickness = binaryReader.readFloat()
                        val edgeDimension = binaryReader.readByte()

                        val poly = PolygonStyleAttr(
                            GeometryUtil.argbToFloats(mainColor),
                            mainFill,
                            GeometryUtil.argbToFloats(edgeColor),
                            KNDimensionType.fromId(edgeDimensionId),
                            edgeThickness,
                            edgeDimension,
                            KNDashType.fromByte(edgeDimension)
                        )

                        if (theme == 0) {
                            geometryDayStylePoolAttrs[styleId] = poly

                        } else {
                            geometryNightStylePoolAttrs[styleId] = poly
                        }
                    }
                }

                // 건물 외곽선
                val pbpaSize = binaryReader.readInt()
                // Building outline entries are polygon entries followed by three floats, passed in
                // read order to ParkingBuildingPolygonStyleAttr. No KNDashType is built for them.
                for (i in 0 until pbpaSize) {
                    val styleId = binaryReader.readInt()
                    val mapsize = binaryReader.readInt()

                    for (c in 0 until mapsize) {
                        val theme = binaryReader.readInt()
                        val mainColor = binaryReader.readInt()
                        val mainFill = binaryReader.readByte().toBoolean()
                        val edgeColor = binaryReader.readInt()
                        val edgeDimensionId = binaryReader.readInt()
                        val edgeThickness = binaryReader.readFloat()
                        val edgeDimension = binaryReader.readByte()

                        val stroke1 = binaryReader.readFloat()
                        val stroke2 = binaryReader.readFloat()
                        val stroke3 = binaryReader.readFloat()

                        val poly = ParkingBuildingPolygonStyleAttr(
                            GeometryUtil.argbToFloats(mainColor),
                            mainFill,
                            GeometryUtil.argbToFloats(edgeColor),
                            KNDimensionType.fromId(edgeDimensionId),
                            edgeThickness,
                            edgeDimension,
                            stroke1, stroke2, stroke3
                        )

                        if (theme == 0) {
                            geometryDayStylePoolAttrs[styleId] = poly

                        } else {
                            geometryNightStylePoolAttrs[styleId] = poly
                        }
                    }
                }

                // 주차장 구역
                val occupiedFillColors = arrayOf(
                    KNRouteColorToGLCode.glToCode3(Color.parseColor("#0DFFFFFF")),
                    KNRouteColorToGLCode.glToCode3(Color.parseColor("#0D3D3D3D"))
                )
                // These two colours are built once per call. Index 0 fills the occupied
                // variant for the day theme, and index 1 fills it for every other theme.
                val parpaSize = binaryReader.readInt()
                // Parking area entries nest three counts: themed entries per style id, area groups
                // per theme entry, and area type ids per group. Each group then carries one
                // polygon style that applies to all of its types.
                for (i in 0 until parpaSize) {
                    val styleId = binaryReader.readInt()
                    val mapsize = binaryReader.readInt()

                    for (c in 0 until mapsize) {
                        val theme = binaryReader.readInt()
                        // One colorMap is created per theme entry and grows as each area group is
                        // read. A ParkingLotAreaStyleAttr wrapping it is stored after every group,
                        // so the pool keeps the one stored after the last group, when colorMap
                        // held every group's types. If arpaSize is 0, nothing is stored for that
                        // theme.
                        val colorMap = LinkedHashMap<Int, ParkingLotAreaStyleAttr.ParkingLotPolygonStyleAttr>()
                        val arpaSize = binaryReader.readInt()

                        for (a in 0 until arpaSize) {
                            val apTypeCount = binaryReader.readInt()
                            val areaTypes = mutableListOf<KNParkingLotAreaType>()
                            // apTypeCount is the number of area type ids that follow.
                            // For example, 3 means three ints are read, one for each
                            // KNParkingLotAreaType.
                            for (t in 0 until apTypeCount) {
                                val apType = binaryReader.readInt()
                                areaTypes.add(KNParkingLotAreaType.fromId(apType))
                            }

                            val e1mainColor = binaryReader.readInt()
                            val e1mainFill = binaryReader.readByte().toBoolean()
                            // The edge colour is converted once, and that same FloatArray is
                            // handed to both the normal style and the occupied style.
                            val e1edgeColor = GeometryUtil.argbToFloats(binaryReader.readInt())
                            val e1edgeDimensionId = binaryReader.readInt()
                            val e1edgeThickness = binaryReader.readFloat()
                            val e1edgeDimension = binaryReader.readByte()

                            // 점유 상태 스타일: 테마별 고정 색상 + 주 스타일의 외곽선 색상
                            val e2mainColor = if (theme == 0) occupiedFillColors[0] else occupiedFillColors[1]
                            // Apart from its two colours, the occupied style is constant: always
                            // filled, edge width 0.5 in KNDimensionType.METER, and raw dimension
                            // byte 0. Only the normal style uses the stored fill colour, flag,
                            // dimension and thickness.
                            val e2mainFill = true
                            val e2edgeColor = e1edgeColor
                            val e2edgeDimensionType = KNDimensionType.METER
                            val e2edgeThickness = 0.5f
                            val e2edgeDimension = 0.toByte()

                            // 해당하는 코드에 대해 바인딩
                            val areaStyle = ParkingLotAreaStyleAttr.ParkingLotPolygonStyleAttr(
                                GeometryUtil.argbToFloats(e1mainColor),
                                e1mainFill,
                                e1edgeColor,
                                KNDimensionType.fromId(e1edgeDimensionId),
                                e1edgeThickness,
                                e1edgeDimension,
                            )
                            val occupiedStyle = ParkingLotAreaStyleAttr.ParkingLotPolygonStyleAttr(
                                e2mainColor,
                                e2mainFill,
                                e2edgeColor,
                                e2edgeDimensionType,
                                e2edgeThickness,
                                e2edgeDimension,
                            )
                            // Each area type id and the id returned by toOccupied both become
                            // keys. If two groups list the same type, the later group's styles
                            // replace the earlier ones. If an occupied id equals another type's
                            // id, whichever is written last wins.
                            for (areaType in areaTypes) {
                                // 각 타입과 그 점유 타입에 스타일을 바인딩
                                val oid = areaType.toOccupied()
                                colorMap[areaType.id] = areaStyle
                                colorMap[oid] = occupiedStyle
                            }
                            val prl = ParkingLotAreaStyleAttr(colorMap)

                            if (theme == 0) {
                                geometryDayStylePoolAttrs[styleId] = prl
                            } else {
                                geometryNightStylePoolAttrs[styleId] = prl
                            }
                        }
                    }
                }
            }

            // 텍스트
            run {
                // The text part starts right after the last parking area entry, with the same
                // four-byte skips before its references and before its styles.
                binaryReader.skip(4)
                // 엔트리 레퍼런스 맵 - 레이어 스타일 맵
                val tslSize = binaryReader.readInt()
                // Each text reference record is four ints: layer id, style id, start level, end
                // level.
                for (i in 0 until tslSize) {
                    val tslId = binaryReader.readInt()
                    val styleId = binaryReader.readInt()
                    val start = binaryReader.readInt()
                    val end = binaryReader.readInt()
                    textStyleAttrRefs[tslId] = TextStyleMetadata(styleId, start, end)
                }

                binaryReader.skip(4)
                // 텍스트 스타일 젭
                val tssSize = binaryReader.readInt()
                for (i in 0 until tssSize) {
                    val styleId = binaryReader.readInt()
                    val paSize = binaryReader.readInt()
                    for (p in 0 until paSize) {
                        val theme = binaryReader.readInt()
                        // A fresh language map is made for each themed entry, so the day and night
                        // attributes of one style never share a map.
                        val langs = LinkedHashMap<KNLanguageType, TextStyleAttr>()

                        val lSize = binaryReader.readInt()
                        for (l in 0 until lSize) {
                            // The two ASCII bytes are compared with the language codes of
                            // Locale.KOREA, US, JAPAN and CHINA. For example, the bytes for "en"
                            // match Locale.US.language and map to ENGLISH. Any other code maps to
                            // UNKNOWN, so two unrecognised codes in one entry share one key and
                            // the later one wins.
                            val lang = binaryReader.readBytes(2)
                            val language = String(lang, Charsets.US_ASCII)
                            val knLanguageType = when (language) {
                                Locale.KOREA.language -> KNLanguageType.KNLanguageType_KOREAN
                                Locale.US.language -> KNLanguageType.KNLanguageType_ENGLISH
                                Locale.JAPAN.language -> KNLanguageType.KNLanguageType_JAPANESE
                                Locale.CHINA.language -> KNLanguageType.KNLanguageType_CHINESE
                                else -> KNLanguageType.KNLanguageType_UNKNOWN
                            }

                            // Text colours are kept as raw ints, unlike geometry colours, which go
                            // through argbToFloats. The gap is a short.
                            val fontTypeId = binaryReader.readInt()
                            val drawShieldMarker = binaryReader.readByte().toBoolean()
                            val drawBg = binaryReader.readByte().toBoolean()
                            val textColor = binaryReader.readInt()
                            val textBorderColor = binaryReader.readInt()
                            val textSize = binaryReader.readInt()
                            val textGap = binaryReader.readShort()

                            // The length byte is read first, as the argument, and masked with 0xFF
                            // so it counts from 0 to 255. For example, a byte of 0xC8 gives 200
                            // rather than -56.
                            val shieldIconPath = binaryReader.readString(0xFF and binaryReader.readByte().toInt())
                            // The offsets are signed bytes divided by 100, so they range from
                            // -1.28 to 1.27. A stored 25 becomes 0.25f, and 0xF6 becomes -0.1f.
                            val textOffsetX = binaryReader.readByte() /100f
                            val textOffsetY = binaryReader.readByte() /100f

                            langs[knLanguageType] = TextStyleAttr(
                                fontTypeId,
                                drawShieldMarker,
                                drawBg,
                                textColor,
                                textBorderColor,
                                textSize,
                                textGap,
                                shieldIconPath,
                                textOffsetX,
                                textOffsetY
                            )
                        }

                        // 텍스트 스타일도 지오메트리와 같은 스타일 풀에 저장
                        if (theme == 0) {
                            // Text styles go into the same pools as geometry styles. Text is
                            // parsed after geometry, so a text style id equal to a geometry style
                            // id replaces that geometry attribute for every reference naming the
                            // id.
                            geometryDayStylePoolAttrs[styleId] = ParkingTextStyleAttr(langs)

                        } else {
                            geometryNightStylePoolAttrs[styleId] = ParkingTextStyleAttr(langs)

                        }
                    }
                }
            }

            // Layers are built only after the whole stream is read, so a reference can name a
            // style defined in any section.
            val geometrySL = LinkedHashMap<Int, StyleLayer>()
            val textSL = LinkedHashMap<Int, StyleLayer>()


            // A reference whose style id is missing from either pool is skipped without any log,
            // unlike in parseGeoStyles and parseTextStyles.
            geometryStyleAttrRefs.forEach { (layerId, ref) ->
                val day = geometryDayStylePoolAttrs[ref.styleId] ?: return@forEach
                val night = geometryNightStylePoolAttrs[ref.styleId] ?: return@forEach

                // drawSequence fills the first StyleLayer parameter, which parseGeoStyles fills
                // with layerIndex. The display layer is always COMMON, because this format stores
                // no display layer byte.
                geometrySL[layerId] = StyleLayer(
                    ref.drawSequence,
                    day,
                    night,
                    ref.styleId,
                    KNDisplayLayerType.COMMON,
                    ref.startLogicalLevelId,
                    ref.endLogicalLevelId
                )
            }

            textStyleAttrRefs.forEach { (layerId, ref) ->
                val day = geometryDayStylePoolAttrs[ref.styleId] ?: return@forEach
                val night = geometryNightStylePoolAttrs[ref.styleId] ?: return@forEach
                // Text layers pass 0 as the first StyleLayer parameter. In parseTextStyles that
                // position holds the value resolved through langRefs.
                textSL[layerId] = StyleLayer(
                    0,
                    day,
                    night,
                    ref.styleId,
                    KNDisplayLayerType.COMMON,
                    ref.startLogicalLevelId,
                    ref.endLogicalLevelId
                )
            }

            // The background colours are always null in this format. For version 1, both layer
            // maps are non-null but may be empty.
            return MapStyle(
                ThemeColors(
                    null,
                    null,
                    geometrySL
                ),
                TextStyleSet(
                    textSL
                )
            )
        }

        return MapStyle(null, null)
    }


    /*
     * StencilText 스타일 맵 & 백그라운드 정보
     */
    fun parseTextStyles(dataStream: ByteArray): TextStyleSet {
        // Uses the same copy-then-setData scheme as parseGeoStyles, with one more block: a
        // language reference block sits between the layer references and the day pool.
        val binaryReader = BigEndianReader(dataStream)

        val styleVersion = binaryReader.readInt()

        var styleLayerAttrRefs: LinkedHashMap<Int, StyleLayer>?

        if (styleVersion == 1) {
            // 엔트리 스트
            val styleLayerRefsLen = binaryReader.readInt()
            val styleLayerRefs = binaryReader.readBytes(styleLayerRefsLen)
            styleLayerAttrRefs = LinkedHashMap()

            val langRefsLen = binaryReader.readInt()
            val langRefsData = binaryReader.readBytes(langRefsLen)
            val langRefs= LinkedHashMap<Int, Int>()

            val textSegmentsRefsLen = binaryReader.readInt()
            val textSegmentsRefs = binaryReader.readBytes(textSegmentsRefsLen)
            val dayStylePoolAttrs = LinkedHashMap<Int, TextStyleAttr>()

            val nightSegmentsRefsLen = binaryReader.readInt()
            val nightSegmentsRefs = binaryReader.readBytes(nightSegmentsRefsLen)
            val nightStylePoolAttrs = LinkedHashMap<Int, TextStyleAttr>()

            // 참조 맵
            if (langRefsData.isNotEmpty()) {
                binaryReader.setData(langRefsData)
                // Language references are pairs of ints, key then value. A repeated key keeps the
                // last value.
                val lSize = binaryReader.readInt()
                for (i in 0 until lSize) {
                    val lId = binaryReader.readInt()
                    val stId = binaryReader.readInt()
                    langRefs[lId] = stId
                }
            }

            // 주간 스타일 맵 풀 파싱
            if (textSegmentsRefs.isNotEmpty()) {
                binaryReader.setData(textSegmentsRefs)
                // 텍스트
                val textPoolLen = binaryReader.readInt()
                // Text pool records: style id, font type int, shield and background flag bytes,
                // text and border colour ints, size int, gap short, shield icon path from
                // readByteLengthString, then two signed offset bytes divided by 100. Each style id
                // gets a single TextStyleAttr per theme, with no language map.
                for (pp in 0 until textPoolLen) {
                    val styleId = binaryReader.readInt()
                    // 스타일 타입
                    val fontTypeId = binaryReader.readInt()
                    val drawShieldMarker = binaryReader.readByte().toBoolean()
                    val drawBg = binaryReader.readByte().toBoolean()
                    val textColor = binaryReader.readInt()
                    val textBorderColor = binaryReader.readInt()
                    val textSize = binaryReader.readInt()
                    val textGap = binaryReader.readShort()
                    val shieldIconPath = binaryReader.readByteLengthString()

                    val textOffsetX = binaryReader.readByte() / 100f
                    val textOffsetY = binaryReader.readByte() / 100f

                    val textStylePoolAttr = TextStyleAttr(
                        fontTypeId,
                        drawShieldMarker,
                        drawBg,
                        textColor,
                        textBorderColor,
                        textSize,
                        textGap,
                        shieldIconPath,
                        textOffsetX,
                        textOffsetY
                    )

                    dayStylePoolAttrs[styleId] = textStylePoolAttr
                }
            }

            // 야간 스타일 맵 풀 파싱
            if (nightSegmentsRefs.isNotEmpty()) {
                // The night block has the same layout as the day block and fills
                // nightStylePoolAttrs. A layout change must be made in both places.
                binaryReader.setData(nightSegmentsRefs)
                // 텍스트
                val textPoolLen = binaryReader.readInt()
                for (pp in 0 until textPoolLen) {
                    val styleId = binaryReader.readInt()
                    // 스타일 타입
                    val fontTypeId = binaryReader.readInt()
                    val drawShieldMarker = binaryReader.readByte().toBoolean()
                    val drawBg = binaryReader.readByte().toBoolean()
                    val textColor = binaryReader.readInt()
                    val textBorderColor = binaryReader.readInt()
                    val textSize = binaryReader.readInt()
                    val textGap = binaryReader.readShort()
                    val shieldIconPath = binaryReader.readByteLengthString()
                    val textOffsetX = binaryReader.readByte() / 100f
                    val textOffsetY = binaryReader.readByte() / 100f

                    val textStylePoolAttr = TextStyleAttr(
                        fontTypeId,
                        drawShieldMarker,
                        drawBg,
                        textColor,
                        textBorderColor,
                        textSize,
                        textGap,
                        shieldIconPath,
                        textOffsetX,
                        textOffsetY
                    )

                    nightStylePoolAttrs[styleId] = textStylePoolAttr
                }
            }

            // 레퍼런스 로드
            if (styleLayerRefs.isNotEmpty()) {
                // 스타일 레이어 맵 로드
                binaryReader.setData(styleLayerRefs)
                // Each text layer record is: id, style id, language reference id, display layer
                // byte, then the min and max level shorts.
                val layerCount = binaryReader.readInt()
                for (i in 0 until layerCount) {
                    val id = binaryReader.readInt()
                    val styleId = binaryReader.readInt()

                    val langRefId = binaryReader.readInt()
                    val displayLayerId = binaryReader.readByte()
                    val displayLayerType = KNDisplayLayerType.fromId(displayLayerId.toInt())

                    // The int read into langRefId is a key into langRefs, and the value found there
                    // replaces it in the StyleLayer.
                    val lid = langRefs[langRefId]

                    val dayAttr = dayStylePoolAttrs[styleId]
                    val nightAttr = nightStylePoolAttrs[styleId]

                    // As in the geometry records, the level shorts are read even for layers that
                    // get dropped, which keeps the next record aligned.
                    val minLevel = binaryReader.readShort()
                    val maxLevel = binaryReader.readShort()

                    // A layer is kept only if its language reference resolves and both pools hold
                    // the style. Otherwise the failure is logged with the [TEXT] tag. If the
                    // language block was empty, langRefs is empty and every layer fails here.
                    if (lid != null && dayAttr != null && nightAttr != null) {
                        styleLayerAttrRefs[id] = StyleLayer(
                            lid, dayAttr, nightAttr, styleId,
                            displayLayerType, minLevel.toInt(), maxLevel.toInt()
                        )
                    } else {
                        KNSDK.sharedAnalytixLogManager()?.addLog(
                            ResultCodeMessage(
                                3,
                                "[TEXT]_Style load fail : [ $styleId, $id]",
                                KNSDK.sharedConnection()?.transId ?: ""
                            )
                        )
                    }
                }
            } else {
                // An empty layer block gives a null map, the same as an unknown version.
                styleLayerAttrRefs = null
            }
        } else {
            styleLayerAttrRefs = null
        }

        return TextStyleSet(
            styleLayerAttrRefs
        )
    }

    /**
     * The geometry stream is parsed first, then the text stream, each with its own reader. An
     * exception thrown by either parse propagates, and no MapStyle is returned. Unlike
     * parseStyleSet, the ThemeColors built here can carry background colours.
     */
    fun parseAll(geoDataStream: ByteArray, textDataStream: ByteArray): MapStyle {
        val geoStyles = parseGeoStyles(geoDataStream)
        val textStyles = parseTextStyles(textDataStream)
        return MapStyle(geoStyles, textStyles)
    }
}
