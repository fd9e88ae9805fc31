package com.zenrebex.kakaonavi

/**
 * NaviActivity ↔ KakaoNaviView 간 이벤트 브릿지.
 * View attach/detach 시 콜백 등록/해제.
 */
object NaviBridge {
    /**
     * Each callback is a single slot. Assigning a new one replaces the previous owner's.
     */
    var onArrival:              (() -> Unit)? = null
    var onEndRequested:         (() -> Unit)? = null
    var onEndRequestedFallback: (() -> Unit)? = null
    var onNaviActivityDestroyed:(() -> Unit)? = null
    var onLocationUpdate:       ((lat: Double, lng: Double, speed: Float) -> Unit)? = null

    // ── TTS 음소거 ─────────
    var ttsMuted: Boolean = false
    var onMuteChanged: ((muted: Boolean) -> Unit)? = null
    fun setMuted(muted: Boolean) {
        // A repeated value is ignored, so onMuteChanged fires only on a real change.
        if (ttsMuted == muted) return
        ttsMuted = muted
        onMuteChanged?.invoke(muted)
    }

    // ── 목적지 정보 ─────────
    var goalLat: Double = 0.0
    var goalLng: Double = 0.0
    var stopName: String = ""
    var stopSequence: Int = 0
    var totalStops: Int = 0
    var scheduledTime: String = ""

    var fixedRouteMode: Boolean = false

    var avoidBits: Int = 0

    // 등록된 종료 콜백과 fallback 콜백을 차례로 호출
    fun emitEndRequested() {
        // The fallback always runs after onEndRequested, even when onEndRequested is null.
        onEndRequested?.invoke()
        onEndRequestedFallback?.invoke()
    }
}
