package com.brisavik.knsdk.map.knmapview.idl

import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme

/**
 * Route 에 대한 여러 설정사항을 관리하는 클래스 입니다.
 */
class KNMapRouteProperties {

    var eventListener: KNMapRouteEventListener? = null

    /**
     * Route 표출 여부를 설정합니다.
     */
    var isVisible = true
        set(value) {
            // Each setter here notifies only on an actual change, after the field is set, and
            // calls only its own callback.
            if (field != value) {
                field = value

                stateChangeListeners.forEach {
                    it.onVisibleChanged(value)
                }
            }
        }

    /**
     * Route 를 강조 표출 하기 위해 사용되는 Arrow 표출 여부를 설정합니다.
     */
    var isVisibleRGArrow = true
        set(value) {
            if (field != value) {
                field = value

                stateChangeListeners.forEach {
                    it.onVisibleRGArrowChanged(value)
                }
            }
        }

    /**
     * Full Route 표출 여부를 설정합니다.
     */
    var isVisibleFullRoute = false
        set(value) {
            if (field != value) {
                field = value

                stateChangeListeners.forEach {
                    it.onVisibleFullRouteChanged(value)
                }
            }
        }

    /**
     * 지도의 단일 탭이 발생하면 지도에 표출된 route 를 선택하는 기능을 제공합니다. (default : true)
     */
    var useSingleTapped = true

    /**
     * 지도의 더블 탭이 발생하면 지도에 표출된 route 를 선택하는 기능을 제공합니다. (default : true)
     */
    var useDoubleTapped = true

    /**
     * 지도의 롱 프레스가 발생하면 지도에 표출된 route 를 선택하는 기능을 제공합니다. (default : true)
     */
    var useLongPressed = true

    /**
     * Route 에 대한 테마.
     */
    var theme = KNMapRouteTheme.driveDay().apply { isDummy = true }
        set(value) {
            // Compared with !=, so assigning an equal theme sends no onThemeChanged. The starting
            // value is a driveDay theme marked isDummy.
            if (field != value) {
                field = value

                stateChangeListeners.forEach {
                    it.onThemeChanged(value)
                }
            }
        }

    /**
     * Adding a listener already present returns false and changes nothing.
     */
    internal val stateChangeListeners = mutableSetOf<StateChangeListener>()

    internal fun addStateChangeListener(listener: StateChangeListener) =
        stateChangeListeners.add(listener)

    internal fun removeStateChangeListener(listener: StateChangeListener) =
        stateChangeListeners.remove(listener)

    /**
     * One callback per observed property, so implementers must handle all four.
     */
    internal interface StateChangeListener {
        fun onThemeChanged(theme: KNMapRouteTheme)
        fun onVisibleChanged(visible: Boolean)
        fun onVisibleRGArrowChanged(visibleRGArrow: Boolean)
        fun onVisibleFullRouteChanged(visibleFullRoute: Boolean)
    }
}
