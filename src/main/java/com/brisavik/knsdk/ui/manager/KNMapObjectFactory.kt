/*
 * Builds map markers for route guidance objects, via-point labels, the multi-route comparison
 * popup and nearby POI pins for fuel, charging and general categories. Route objects decode a
 * drawable directly. Every other marker inflates a layout, fills it through a bind helper
 * (bindAroundPinView, bindMultiRoutePopup, getOilPriceText) and renders the view to a bitmap with
 * KNImageMakeUtil.makeViewToImage, keyed by an integer hash. Each builder then sets priority, tag,
 * info, visible range, pixel offset and useLongPressed on the marker. The object holds no mutable
 * state; priorities come from KNRouteObjType for route objects and are fixed at 15 for POI pins.
 */
package com.brisavik.knsdk.ui.manager

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.api.objects.KNPoiAroundDataOilPrice
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.helper.PoiUtils
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.utils.KNImageMakeUtil
import com.brisavik.knsdk.ui.utils.getKNCostStr
import com.brisavik.knsdk.ui.utils.getKNDistStr
import com.brisavik.knsdk.ui.utils.getKNNumToStr
import com.brisavik.knsdk.ui.utils.getKNTimeStr
import com.brisavik.knsdk.ui.utils.getRgImgIdxWithRgCode
import com.brisavik.knsdk.ui.view.KNTextView
import com.brisavik.knsdk.view.ViewCache

object KNMapObjectFactory {

  /**
   * Serves two roles: its hashCode is the tag shared by every multi-route marker, and it prefixes
   * that marker's image key.
   */
  const val TAG_MULTIROUTE = "TAG_MULTIROUTE"

  /**
   * Priority table for route objects; createRoutePinMarker and createViaPinMarker copy it into
   * KNMapMarker.priority. Values repeat across groups, for example ROUTE_VIA and ROUTE_VIAS are
   * both 13, and ROUTE_OLD_DIESELCAM, although declared last, carries the camera group's 10.
   */
  enum class KNRouteObjType(
    val priority: Int
  ) {
    //안내객체 계열
    ROUTE_MULTIROUTE(14), //멀티루트
    ROUTE_SECTION(15), //안내 구간점
    ROUTE_VIA(13), //경유지
    ROUTE_VIAS(13), //경유지 전체

    //필수 안내상황 핀
    ROUTE_END(12), //목적지
    ROUTE_END_DIMMED(12), ROUTE_GOAL(12),
    ROUTE_START(11), //시작점

    //고정카메라계열
    ROUTE_SPEEDCAM(10), //신호위반등, 단속카메라
    ROUTE_CAM(10), //단속카메라
    ROUTE_BACK_CAM(10),
    ROUTE_SECTION_CAM_START(10),
    ROUTE_SECTION_CAM_END(10),
    ROUTE_MOVECAM(9), //이동식카메라

    //지도표현 계열(유고)
    ROUTE_YUGO_ACCIDENT(8),  //돌발교통정보 표시 계열
    ROUTE_YUGO_CONSTRUCTION(8),
    ROUTE_YUGO_FESTIVAL(8),
    ROUTE_YUGO_REGULATION(8),
    ROUTE_YUGO_WEATHER(8),

    //조작필요 안내상황 핀
    ROUTE_INFOCAM(7),
    ROUTE_UTURN(6), //유턴
    ROUTE_UTURN_INDOOR(6),

    //교통 계열
    ROUTE_CITS_TRAFFIC_LIGHT(5), //신호
    ROUTE_CITS_PED(4), //도로상 위험상황 계열 ex) 무단횡단 돌발정보(사람)

    //규제계열
    ROUTE_SCHOOLZONE(3), //어린이보호구역(스쿨존)
    ROUTE_HEIGHT_LIMIT_POS(2), //높이제한
    ROUTE_WEIGHT_LIMIT_POS(1), //무게제한

    ROUTE_HUMP(0), ROUTE_SAFETY(0), ROUTE_OLD_DIESELCAM(10),
  }

  /**
   * Stored as marker info by createRoutePinMarker and createViaPinMarker, so a tapped marker
   * carries both its object type and the caller's payload (null when none was given).
   */
  data class RouteObjParam(
    val type: KNRouteObjType, val data: Any?
  )

    /**
     * For the OilSt category the price field follows the fuel type, and any fuel not listed falls
     * back to priceG; every other category code reads priceL. Only a positive price yields text,
     * e.g. priceD 1650 with Diesel gives getKNNumToStr(1650), a space, then the
     * kn_around_price_text unit; zero or negative gives "", which callers treat as "hide the price
     * view".
     */
    fun getOilPriceText(
      context: Context, price: KNPoiAroundDataOilPrice, code: KNCategoryPoiCode, aFuleType: KNCarFuel
    ): String {
      val oilPrice = if (code == KNCategoryPoiCode.KNCategoryPoiCode_OilSt) {
        when (aFuleType) {
          KNCarFuel.KNCarFuel_Gasoline -> price.priceG
          KNCarFuel.KNCarFuel_Diesel -> price.priceD
          KNCarFuel.KNCarFuel_Premium_Gasoline -> price.priceP
          else -> price.priceG
        }
      } else {
        price.priceL
      }
      //가격표현
      return if (oilPrice > 0) {
        "${getKNNumToStr(oilPrice)} ${context.getString(R.string.kn_around_price_text)}"
      } else {
        ""
      }
    }

    /**
     * Inflates the popup layout, binds the time, distance and cost gaps, then renders the view to
     * a bitmap. The image key combines the integer position, the direction's rgCode value and
     * isNight, so popups that differ in any of these are rendered under separate keys. isNight
     * affects only the key, not the binding.
     */
    fun careateMultiRouteMarker(
      context: Context, multiRouteInfo: KNMultiRouteInfo, isNight: Boolean
    ): KNMapMarker {

      // Coordinates are truncated to Int here only for use in the image key string; the marker
      // itself uses the unrounded float position.
      val pos = IntPoint(multiRouteInfo.fromLocation.pos.x.toInt(), multiRouteInfo.fromLocation.pos.y.toInt())

      val layoutInflater = LayoutInflater.from(context)
      val view = layoutInflater.inflate(R.layout.view_multi_route_popup, null, false)
      bindMultiRoutePopup(context, view, multiRouteInfo)

      val markerPoint = multiRouteInfo.fromLocation.pos.toFloatPoint()
      val markerObj = KNMapMarker(markerPoint)
      markerObj.priority = KNRouteObjType.ROUTE_MULTIROUTE.priority
      // Every multi-route marker gets the same tag value, so they can be handled as one group;
      // intern() does not change the hash.
      markerObj.tag = TAG_MULTIROUTE.intern().hashCode()
      markerObj.icon = KNImageMakeUtil.makeViewToImage(
          view, "${TAG_MULTIROUTE}_${pos}_${multiRouteInfo.direction.rgCode.value}_${isNight}".intern().hashCode(), false
      )
      // Worked example for an icon 200 wide and 80 high: top = 200/2 + 200*0.2 = 140 and left =
      // 80*1.3 = 104, so pixelOffset becomes (-140, 104). A null icon gives (0, 0).
      val top = ((markerObj.icon?.let {icon ->  (icon.width / 2).toDouble() } ?: 0.0) + ((markerObj.icon?.width ?: 0) * 0.2)).toInt()
      val left = ((markerObj.icon?.height ?: 0) * 1.3).toInt()
      markerObj.pixelOffset = IntPoint(-top, left)
      markerObj.useLongPressed = false

      return markerObj
    }

    /**
     * One marker is produced per input entry, in list order, even when its pin view is hidden.
     */
    fun createAroundOilMarker(
      context: Context, dataList: List<KNPoiAroundData>, aFuleType: KNCarFuel
    ): List<KNMapMarker> {
      //타입마커
      val markerList = ArrayList<KNMapMarker>()

      for (data in dataList) {
        // Requires fullCCodeList to be non-null and non-empty; otherwise the !! or the [0] index
        // throws. Only the first code decides the category.
        val mainCode = KNCategoryPoiCode.findByValue(data.fullCCodeList!![0])

        val aroundPinView = ViewCache.inflateView(context, R.layout.view_around_pin_oil)
        // Categories other than oil or gas stations still get a marker, but their pin view is
        // hidden before rendering.
        if (mainCode != KNCategoryPoiCode.KNCategoryPoiCode_OilSt && mainCode != KNCategoryPoiCode.KNCategoryPoiCode_GasSt) {
          aroundPinView.visibility = View.GONE
        }

        val oilType: ImageView = aroundPinView.requireViewById(R.id.around_pin_oil_type)
        val oilSelf: ImageView = aroundPinView.requireViewById(R.id.around_pin_oil_self)
        val oilWash: ImageView = aroundPinView.requireViewById(R.id.around_pin_oil_wash)
        val oilPrice: KNTextView = aroundPinView.requireViewById(R.id.around_pin_oil_price)

        // The icon comes from the price data when oilPrice is present; with no price data it falls
        // back to a per-category drawable, and unlisted categories use the oil bubble.
        val oilResId = data.oilPrice?.run {
            PoiUtils.getOilIconResId(this)
          } ?: kotlin.run {
            when (mainCode) {
              KNCategoryPoiCode.KNCategoryPoiCode_OilSt -> {
                R.drawable.ic_bubble_oil
              }
              KNCategoryPoiCode.KNCategoryPoiCode_GasSt -> {
                R.drawable.kn_navi_view_component_map_view_gas_0
              }
              else -> {
                R.drawable.ic_bubble_oil
              }
            }
          }

        oilResId?.let{
          // A resource id of 0 means no icon is available, so the whole pin view is hidden.
          if(it == 0){
            aroundPinView.visibility = View.GONE
          }
        }
        //아이콘
        oilType.visibility = View.VISIBLE
        oilType.setImageResource(oilResId)

        // Self-service and car-wash badges appear only when their flag is exactly true; null
        // counts as absent.
        data.oilPrice?.run {
          //셀프
          oilSelf.visibility = if (self == true) View.VISIBLE else View.GONE
          //세차
          oilWash.visibility = if (carWash == true) View.VISIBLE else View.GONE

          // mainCode is passed so gas-station pins read priceL rather than a fuel-specific field.
          val priceText = getOilPriceText(context, this, mainCode, aFuleType)

          //가격표현
          if (priceText.isEmpty()) {
            oilPrice.visibility = View.GONE
          } else {
            oilPrice.visibility = View.VISIBLE
            oilPrice.text = priceText
          }

        } ?: kotlin.run {
          // Without price data, both badges and the price text are hidden, leaving only the type
          // icon.
          oilSelf.visibility = View.GONE
          oilSelf.visibility = View.GONE
          oilWash.visibility = View.GONE
          oilPrice.visibility = View.GONE
        }


        val markerPoint = FloatPoint(data.x.toFloat(), data.y.toFloat())
        val markerObj = KNMapMarker(markerPoint)
        // All POI pins share priority 15, the same value as ROUTE_SECTION.
        markerObj.priority = 15
          // The POI key hash serves as both tag and image key, so the same POI always maps to the
          // same rendered-image key.
          markerObj.tag = PoiUtils.getPoiKeyHash(data)
          markerObj.icon = KNImageMakeUtil.makeViewToImage(aroundPinView, markerObj.tag, false)
        markerObj.info = data
        // Limits the pin to the 0..2000 range of whatever scale KNMapMarker uses; the same range
        // is applied by every POI builder here.
        markerObj.setVisibleRange(0F, 2000F)
        markerObj.useLongPressed = false
        markerList.add(markerObj)
      }

      return markerList
    }

    /**
     * General POI pins: the category icon, name and parking price are bound by bindAroundPinView
     * before rendering.
     */
    fun createAroundPinMarker(
      context: Context, dataList: List<KNPoiAroundData>
    ): List<KNMapMarker> {
      //타입마커
      val markerList = ArrayList<KNMapMarker>()

      for (data in dataList) {
        // The same precondition applies: fullCCodeList must be non-null and non-empty.
        val mainCode = KNCategoryPoiCode.findByValue(data.fullCCodeList!![0])

        val pos = IntPoint(data.x, data.y)

        val aroundPinView = ViewCache.inflateView(context, R.layout.view_around_pin)
        bindAroundPinView(aroundPinView, data, mainCode)

        val markerPoint = FloatPoint(data.x.toFloat(), data.y.toFloat())
        val markerObj = KNMapMarker(markerPoint)
        markerObj.priority = 15
        // Unlike the oil and charging builders, this tag is built from poiId plus the position's
        // string form, not from PoiUtils.getPoiKeyHash.
        markerObj.tag = "${data.poiId}_${pos}".intern().hashCode()
          markerObj.icon = KNImageMakeUtil.makeViewToImage(aroundPinView, markerObj.tag, false)
        markerObj.info = data
        markerObj.setVisibleRange(0F, 2000F)
        markerObj.useLongPressed = false
        markerList.add(markerObj)
      }

      return markerList
    }

    /**
     * Charging-station pins: the label is hidden when placeType is null or has no charger
     * connectors. Otherwise it reads fast or slow, and a null isFastCharger counts as slow.
     */
    fun createAroundPowStMarker(
      context: Context, dataList: List<KNPoiAroundData>
    ): List<KNMapMarker> {
      //타입마커
      val markerList = ArrayList<KNMapMarker>()

      for (data in dataList) {
        val layoutId = R.layout.view_around_pin_pow_st
        val aroundPinPowStView = ViewCache.inflateView(context, layoutId);
        val aroundPinPowStText = aroundPinPowStView.requireViewById<KNTextView>(R.id.around_pin_pow_st_text)

        val isEmpty = data.placeType?.chargerConnector.isNullOrEmpty()

        if (isEmpty) {
          aroundPinPowStText.visibility = View.GONE
        } else {
          aroundPinPowStText.visibility = View.VISIBLE

          val isFastCharger = data.placeType?.isFastCharger == true
          val labelRes = if(isFastCharger) {
            R.string.label_electronic_fast_charge
          }else {
            R.string.label_electronic_slow_charge
          }
          // The label string is resolved through the application context's resources rather than
          // the caller's context.
          val powStrRes = aroundPinPowStText.context.applicationContext.resources.getString(labelRes)
          aroundPinPowStText.text = powStrRes
        }

        val markerPoint = FloatPoint(data.x.toFloat(), data.y.toFloat())
        val markerObj = KNMapMarker(markerPoint)
        markerObj.priority = 15
          markerObj.tag = PoiUtils.getPoiKeyHash(data)
          markerObj.icon = KNImageMakeUtil.makeViewToImage(aroundPinPowStView, markerObj.tag, false)
        markerObj.info = data
        markerObj.setVisibleRange(0F, 2000F)
        markerObj.useLongPressed = false
        markerList.add(markerObj)
      }

      return markerList
    }


    /**
     * Convenience overload: widens the integer point to DoublePoint and delegates to the
     * DoublePoint version.
     */
    fun createRoutePinMarker(
      context: Context, type: KNRouteObjType, point: IntPoint, param: Any? = null
    ): KNMapMarker {
      return createRoutePinMarker(
          context, type, DoublePoint(point.x.toDouble(), point.y.toDouble()), param
      )
    }

    /**
     * Same widening as above, delegating to the DoublePoint via-pin builder.
     */
    fun createViaPinMarker(
      context: Context, pinText: String, point: IntPoint, param: Any? = null
    ): KNMapMarker {
      return createViaPinMarker(
          context, pinText, DoublePoint(point.x.toDouble(), point.y.toDouble()), param
      )
    }

  // KNRouteObjType
    fun createRoutePinMarker(
      context: Context, type: KNRouteObjType, point: DoublePoint, param: Any? = null
    ): KNMapMarker {
      // Starts from a fresh marker at the float-converted point; everything below configures this
      // instance only.
      val markerObj = KNMapMarker(point.toFloatPoint())

      // The bitmap is decoded only when the marker lacks a usable one (null or recycled). The when
      // has no else and must cover every enum value, so any new KNRouteObjType constant needs a
      // branch here or the code will not compile.
      if (markerObj.icon == null || markerObj.icon?.isRecycled == true) {
        val res: Resources = context.resources
        val resId = when (type) {
          KNRouteObjType.ROUTE_CAM, KNRouteObjType.ROUTE_SPEEDCAM, KNRouteObjType.ROUTE_OLD_DIESELCAM -> {
            R.drawable.map_camera
          }
          KNRouteObjType.ROUTE_MOVECAM -> {
            R.drawable.map_camera_move
          }
          KNRouteObjType.ROUTE_INFOCAM -> {
            R.drawable.map_camera_info
          }
          KNRouteObjType.ROUTE_HEIGHT_LIMIT_POS, KNRouteObjType.ROUTE_WEIGHT_LIMIT_POS -> {
            R.drawable.map_limit_pos
          }
          KNRouteObjType.ROUTE_CITS_TRAFFIC_LIGHT -> {
            R.drawable.map_cits_traffic_light
          }
          KNRouteObjType.ROUTE_HUMP -> {
            R.drawable.map_hump
          }
          KNRouteObjType.ROUTE_UTURN -> {
            R.drawable.map_uturn
          }
          KNRouteObjType.ROUTE_SAFETY -> {
            R.drawable.map_safety
          }
          KNRouteObjType.ROUTE_BACK_CAM -> {
            R.drawable.map_camera_back
          }
          KNRouteObjType.ROUTE_SECTION_CAM_START -> {
            R.drawable.map_camera_start
          }
          KNRouteObjType.ROUTE_SECTION_CAM_END -> {
            R.drawable.map_camera_end
          }
          KNRouteObjType.ROUTE_SCHOOLZONE -> {
            R.drawable.map_schoolzone
          }
          KNRouteObjType.ROUTE_UTURN_INDOOR -> {
            R.drawable.map_uturn_indoor
          }
          KNRouteObjType.ROUTE_MULTIROUTE -> {
            R.drawable.map_icon_multiroute
          }
          KNRouteObjType.ROUTE_START -> {
            R.drawable.map_start
          }
          KNRouteObjType.ROUTE_END -> {
            R.drawable.map_pin_end
          }
          KNRouteObjType.ROUTE_VIA -> {
            R.drawable.map_pin_via
          }
          KNRouteObjType.ROUTE_VIAS -> {
            R.drawable.map_pin_via_bg
          }
          KNRouteObjType.ROUTE_GOAL -> {
            R.drawable.map_goal
          }
          KNRouteObjType.ROUTE_END_DIMMED -> {
            R.drawable.map_pin_end_dimmed
          }
          // Festival and accident objects share one drawable.
          KNRouteObjType.ROUTE_YUGO_FESTIVAL, KNRouteObjType.ROUTE_YUGO_ACCIDENT -> {
            R.drawable.yugo_accident
          }
          KNRouteObjType.ROUTE_YUGO_CONSTRUCTION -> {
            R.drawable.yugo_construction
          }
          KNRouteObjType.ROUTE_YUGO_REGULATION -> {
            R.drawable.yugo_regulation
          }
          KNRouteObjType.ROUTE_YUGO_WEATHER -> {
            R.drawable.yugo_weather
          }
          KNRouteObjType.ROUTE_SECTION -> {
            R.drawable.map_pin_guide
          }
          KNRouteObjType.ROUTE_CITS_PED -> {
            R.drawable.map_cits_ped
          }
        }

        markerObj.icon = BitmapFactory.decodeResource(res, resId)
      }

      // Placement by type. The camera, limit, traffic-light, hump, U-turn, safety and school-zone
      // group is limited to visible range 0..10 and shifted by half the icon height. Indoor U-turn
      // and multi-route get only the shift. All other types, including ROUTE_OLD_DIESELCAM, keep
      // the marker's defaults.
      when (type) {
        KNRouteObjType.ROUTE_CAM, KNRouteObjType.ROUTE_SPEEDCAM, KNRouteObjType.ROUTE_MOVECAM, KNRouteObjType.ROUTE_INFOCAM, KNRouteObjType.ROUTE_HEIGHT_LIMIT_POS, KNRouteObjType.ROUTE_WEIGHT_LIMIT_POS, KNRouteObjType.ROUTE_CITS_TRAFFIC_LIGHT, KNRouteObjType.ROUTE_HUMP, KNRouteObjType.ROUTE_UTURN, KNRouteObjType.ROUTE_SAFETY, KNRouteObjType.ROUTE_BACK_CAM, KNRouteObjType.ROUTE_SECTION_CAM_START, KNRouteObjType.ROUTE_SECTION_CAM_END, KNRouteObjType.ROUTE_SCHOOLZONE, -> {
          markerObj.setVisibleRange(0f, 10f)
          // Example: an icon 64 px high gives an offset of (0, 32); a null icon gives (0, 0).
          markerObj.pixelOffset = IntPoint(0, (markerObj.icon?.height ?: 0) / 2)
        }
        KNRouteObjType.ROUTE_UTURN_INDOOR, KNRouteObjType.ROUTE_MULTIROUTE -> {
          markerObj.pixelOffset = IntPoint(0, (markerObj.icon?.height ?: 0) / 2)
        }
        else -> {
        }
      }

      // Set after placement; these three assignments apply to every type, including those that
      // take the else branch above.
      markerObj.priority = type.priority
      markerObj.info = RouteObjParam(type, param)
      markerObj.useLongPressed = false
      return markerObj
    }


    /**
     * Via pins render the inflated text layout. The image key and the tag are both the hash of
     * "ROUTE_VIAS_" plus pinText, so two pins with the same text share both. The priority comes
     * from ROUTE_VIA, while info is typed ROUTE_VIAS.
     */
    fun createViaPinMarker(
      context: Context, pinText: String, point: DoublePoint, param: Any? = null
    ): KNMapMarker {

      val layoutInflater = LayoutInflater.from(context)
      val view = layoutInflater.inflate(R.layout.view_via_pins, null, false)
      view.requireViewById<TextView>(R.id.via_pins_title).text = pinText

      val markerObj = KNMapMarker(FloatPoint(point.x.toFloat(), point.y.toFloat()))
      markerObj.priority = KNRouteObjType.ROUTE_VIA.priority
      markerObj.icon = KNImageMakeUtil.makeViewToImage(view,
          "ROUTE_VIAS_$pinText".intern().hashCode(), false)
      markerObj.tag = "ROUTE_VIAS_$pinText".intern().hashCode()
      markerObj.info = RouteObjParam(KNRouteObjType.ROUTE_VIAS, param)
      markerObj.useLongPressed = false
      return markerObj
    }

    /**
     * Fills an inflated around-pin view in place: the category icon (the etc icon for unlisted
     * categories), the name and, for parking only, a price line.
     */
    fun bindAroundPinView(
      view: View, data: KNPoiAroundData, mainCode: KNCategoryPoiCode
    ) {

      val image: ImageView = view.requireViewById(R.id.around_pin_image)
      val text: KNTextView = view.requireViewById(R.id.around_pin_name)
      val save: KNTextView = view.requireViewById(R.id.around_pin_save)

      //아이콘
      val res = when (mainCode) {
        KNCategoryPoiCode.KNCategoryPoiCode_Garage -> {
          R.drawable.kn_navi_view_around_pin_car //차고지/세차장
        }
        KNCategoryPoiCode.KNCategoryPoiCode_PowSt -> {
          R.drawable.kn_navi_view_around_pin_charge //충전소
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Parking -> {
          R.drawable.kn_navi_view_around_pin_parking //주차장
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Food -> {
          R.drawable.kn_navi_view_around_pin_food
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Cafe -> {
          R.drawable.kn_navi_view_around_pin_cafe //카페
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Bank -> {
          R.drawable.kn_navi_view_around_pin_bank //은행
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Mart -> {
          R.drawable.kn_navi_view_around_pin_mart //마트
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Hotel -> {
          R.drawable.kn_navi_view_around_pin_hotel //호텔
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Travel -> {
          R.drawable.kn_navi_view_around_pin_travel //여행
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Hospital -> {
          R.drawable.kn_navi_view_around_pin_hospital //병원
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Pharmacy -> {
          R.drawable.kn_navi_view_around_pin_pharmacy //약국
        }
        KNCategoryPoiCode.KNCategoryPoiCode_Convenience -> {
          R.drawable.kn_navi_view_around_pin_convenience //편의점
        }
        else -> {
          R.drawable.kn_navi_view_around_pin_etc //기타
        }
      }
      image.setImageResource(res)

      //이름
      if(data.name.isNotEmpty()) {
        text.text = data.name
        text.visibility = View.VISIBLE
      }else{
        text.visibility = View.GONE
      }

      // Only the first charge entry is used. A null or empty name gives no prefix; a value is
      // formatted through kn_around_price with a leading space; a null value appends the fixed
      // text " 무료". No parking lot or no charge entry gives "".
      if (mainCode == KNCategoryPoiCode.KNCategoryPoiCode_Parking) {
        //가격표현
        val priceText =
          data.parkingLot?.chargeList?.firstOrNull()?.let { c ->
            val namePrefix = c.name?.run {
              if (this.isEmpty()) "" else {
                c.name
              }
            } ?: ""
            namePrefix + (c.value?.run {
              " ${view.context.applicationContext.getString(R.string.kn_around_price, this)}"
            } ?: " 무료")
          }  ?: ""

        // An empty price text hides the save view; any other text is shown as is.
        priceText.length.run {
          when{
            this == 0 ->{
              save.visibility = View.GONE
            }else -> {
              save.visibility = View.VISIBLE
              save.text = priceText
            }
          }
        }
      } else {
        // Non-parking categories never show the price line.
        save.visibility = View.GONE
      }

      //UI 사이즈 얻기
      PointF(view.width.toFloat(), view.height.toFloat())
    }

    /**
     * Fills the multi-route popup. The direction arrow is looked up at runtime by the resource
     * name "arrow_multiroute_" plus the index from getRgImgIdxWithRgCode, so a drawable with that
     * exact name must exist. Each gap is then shown as an amount followed by a decrease label in
     * blue or an increase label in red.
     */
    fun bindMultiRoutePopup(context: Context, view: View, multiRouteInfo: KNMultiRouteInfo) {
      //방향
      val direction: ImageView = view.requireViewById(R.id.multi_route_popup_direction)
      //소요시간
      val time: TextView = view.requireViewById(R.id.multi_route_popup_time)
      //거리
      val dist: TextView = view.requireViewById(R.id.multi_route_popup_dist)
      //요금
      val cost: TextView = view.requireViewById(R.id.multi_route_popup_cost)

      //방향
      val rgImgIdx = getRgImgIdxWithRgCode(multiRouteInfo.direction.rgCode) //rgCode에 따른 이미지 인덱스
      val idRgImage: Int = context.resources.getIdentifier("arrow_multiroute_${rgImgIdx}", "drawable", context.packageName)
      direction.setImageResource(idRgImage)

      // Blue marks decreases and red marks increases; each span covers only the trailing label,
      // not the amount.
      val blueSpan = ForegroundColorSpan(Color.parseColor("#0e94f7"))
      val redSpan = ForegroundColorSpan(Color.parseColor("#db0000"))

      val decrease = context.getString(R.string.multi_route_decrease)
      val increase = context.getString(R.string.multi_route_increase)

      //시간
      val timeGap = multiRouteInfo.timeGap
      // Gaps that reduce to zero minutes but are not zero fall through to the third and fourth
      // branches, which show a fixed minimum-time string. For example, with integer division, -150
      // gives -2 and then getKNTimeStr(2) with the blue decrease label, while 45 gives 0 and then
      // multi_route_time_min with the red increase label. Exactly 0 shows multi_route_same.
      val timeGapMin = timeGap / 60
      val timeSpannableStr: CharSequence =
          when {
            timeGapMin < 0 -> {
              val str = "${getKNTimeStr(-timeGapMin)} $decrease"
              val spannableStr = SpannableStringBuilder(str)
              // The span starts at str.length - decrease.length; this works only because the label
              // is appended last.
              spannableStr.setSpan(blueSpan, str.length - decrease.length, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              spannableStr
            }
            timeGapMin > 0 -> {
              val str = "${getKNTimeStr(timeGapMin)} $increase"
              val spannableStr = SpannableStringBuilder(str)
              spannableStr.setSpan(redSpan, str.length - increase.length, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              spannableStr
            }
            timeGap > 0 -> {
              val str = "${context.getString(R.string.multi_route_time_min)} $increase"
              val spannableStr = SpannableStringBuilder(str)
              spannableStr.setSpan(redSpan, str.length - increase.length, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              spannableStr
            }
            timeGap < 0 -> {
              val str = "${context.getString(R.string.multi_route_time_min)} $decrease"
              val spannableStr = SpannableStringBuilder(str)
              spannableStr.setSpan(blueSpan, str.length - decrease.length, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              spannableStr
            }
            else -> {
              SpannableStringBuilder(context.getString(R.string.multi_route_same))
            }
          }
      time.text = timeSpannableStr

      //거리
      val distGap = multiRouteInfo.distGap
      // A zero distance gap shows multi_route_same; negative gaps are negated so getKNDistStr
      // always receives a positive value.
      val distSpannableStr: CharSequence =
          when {
            distGap < 0 -> {
              val str = "${getKNDistStr(-distGap)} $decrease"
              val spannableStr = SpannableStringBuilder(str)
              spannableStr.setSpan(blueSpan, str.length - decrease.length, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              spannableStr
            }
            distGap > 0 -> {
              val str = "${getKNDistStr(distGap)} $increase"
              val spannableStr = SpannableStringBuilder(str)
              spannableStr.setSpan(redSpan, str.length - increase.length, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              spannableStr
            }
            else -> {
              SpannableStringBuilder(context.getString(R.string.multi_route_same))
            }
          }
      dist.text = distSpannableStr

      //요금
      val costGap = multiRouteInfo.costGap
      // A zero cost gap yields an empty string, which hides the cost row entirely rather than
      // showing multi_route_same.
      val costStr: CharSequence =
          when {
            costGap < 0 -> {
              val str = "${getKNCostStr(-costGap)} $decrease"
              val spannableStr = SpannableStringBuilder(str)
              spannableStr.setSpan(blueSpan, str.length - decrease.length, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              spannableStr
            }
            costGap > 0 -> {
              val str = "${getKNCostStr(costGap)} $increase"
              val spannableStr = SpannableStringBuilder(str)
              spannableStr.setSpan(redSpan, str.length - increase.length, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
              spannableStr
            }
            else -> ""
          }

      // The visibility toggle keeps rows for zero-cost gaps from leaving blank space in the
      // rendered popup.
      if (costStr.isEmpty()) {
        cost.visibility = View.GONE
      } else {
        cost.visibility = View.VISIBLE
        cost.text = costStr
      }
    }
}
