package com.brisavik.knsdk.map.knmapview.idl

/**
 * POI 에 대한 여러 설정사항을 관리하는 클래스 입니다.
 */
class KNMapPOIProperties {

    var eventListener: KNMapPOIEventListener? = null

    var isVisible: Boolean = true
        set(value) {
            // Listeners are told only on an actual change, and only after the field is set, so
            // they read the new value.
            if (field != value) {
                field = value

                stateChangeListeners.forEach {
                    it.onVisibleChanged(value)
                }
            }
        }

    /**
     * 지도의 단일 탭이 발생하면 지도에 표출된 poi 를 선택하는 기능을 제공합니다. (default : true)
     */
    var useSingleTapped = true

    /**
     * 지도의 더블 탭이 발생하면 지도에 표출된 poi 를 선택하는 기능을 제공합니다. (default : true)
     */
    var useDoubleTapped = true

    /**
     * 지도의 롱 프레스가 발생하면 지도에 표출된 poi 를 선택하는 기능을 제공합니다. (default : true)
     */
    var useLongPressed = true

    /**
     * A set, so registering the same listener twice still gives one callback per change.
     */
    internal val stateChangeListeners = mutableSetOf<StateChangeListener>()

    internal fun addStateChangeListener(listener: StateChangeListener) =
        stateChangeListeners.add(listener)

    internal fun removeStateChangeListener(listener: StateChangeListener) =
        stateChangeListeners.remove(listener)


    internal interface StateChangeListener {
        fun onVisibleChanged(visible: Boolean)
    }
}
