/*
 * Process-wide singleton holding navigation screen state. Values that other code reacts to are
 * ObservableValue wrappers that notify registered observers on change, while plain vars are only
 * read and written directly. Several getters are aliases onto the same data. reset() restores the
 * defaults and drops observers.
 */
package com.brisavik.knsdk.state

import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.KNCarType
import com.brisavik.knsdk.helper.BitmapCache
import com.brisavik.knsdk.ui.component.MapViewCameraMode
import com.brisavik.knsdk.ui.view.KNNaviViewState

object NaviState {
    val initialized = true
    internal val session = BitmapCache()
    var running: Boolean = false
    var carType: KNCarType = KNCarType.KNCarType_1
    val fuelType = ObservableValue(KNCarFuel.KNCarFuel_Gasoline)
    var statusBarHeight: Int = 0
    var viewState = KNNaviViewState.NONE
    val cameraMode = ObservableValue(MapViewCameraMode.Bird)
    val volume = ObservableValue(0f)
    var tracking = false
    val locationVisible = ObservableValue(false)
    val compassVisible = ObservableValue(false)
    val tiltEnabled = ObservableValue(false)
    val routeVisible = ObservableValue(false)
    val guideVisible = ObservableValue(false)
    val cautionVisible = ObservableValue(false)
    val alertVisible = ObservableValue(false)
    val bookmarkVisible = ObservableValue(false)
    val zoom = ObservableValue(1.0f)
    var stepCount = 0
    var paused = false
    var muted = false
    var isPortrait: Boolean = true
    var trafficVisible: Boolean = false
    /**
     * Returns the same ObservableValue instance as fuelType, so observers added through either see
     * every change.
     */
    val oilType get() = fuelType
    // running is the UI's night-colour flag.
    val nightMode get() = running
    val isPaused get() = paused
    // The simulated guidance is the one shown while driving is paused.
    val isSimulMode get() = paused

    fun reset() {
        session.clearCache()
        running = false
        carType = KNCarType.KNCarType_1
        // fuelType keeps its observers, so they are told when the fuel type changes back to
        // gasoline.
        fuelType.value = KNCarFuel.KNCarFuel_Gasoline
        statusBarHeight = 0
        viewState = KNNaviViewState.NONE
        if (viewState == KNNaviViewState.DriveNormal) {
            tiltEnabled.value = false
        }
        tracking = false
        // cameraMode only loses its observers here; its current value stays.
        cameraMode.clearObservers()
        // Observers are cleared before each value is reset, so the reset values notify nobody.
        volume.clearObservers()
        volume.value = 0f
        locationVisible.clearObservers()
        locationVisible.value = false
        compassVisible.clearObservers()
        compassVisible.value = false
        tiltEnabled.clearObservers()
        tiltEnabled.value = false
        routeVisible.clearObservers()
        routeVisible.value = false
        guideVisible.clearObservers()
        guideVisible.value = false
        cautionVisible.clearObservers()
        cautionVisible.value = false
        alertVisible.clearObservers()
        alertVisible.value = false
        bookmarkVisible.clearObservers()
        bookmarkVisible.value = false
        stepCount = 0
        paused = false
        muted = false
    }
}
