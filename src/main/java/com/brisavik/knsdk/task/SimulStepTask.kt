package com.brisavik.knsdk.task

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.guidance.knguidance.KNSimulGuidance
import com.brisavik.knsdk.mapmatching.MatchingResult

/**
 * Moves the simulated guidance to one matching result. delayTime is used only when the step is a
 * jump.
 */
class SimulStepTask(val guidance: KNSimulGuidance, val position: MatchingResult, val delayTime: Long) : () -> Unit {
    companion object {
        fun notifyDelegateProgress(guidance: KNSimulGuidance, progress: Float) {
            val delegate = guidance.simulationDelegate
            delegate?.onGuidanceProgress(guidance, progress)
        }

        fun notifyDelegateUpdate(guidance: KNSimulGuidance) {
            val delegate = guidance.simulationDelegate
            delegate?.onGuidance(guidance)
        }
    }

    override fun invoke() {
        // simulSpeed divided by 3.6 sets the largest normal advance per step, e.g. 72 becomes 20.
        val speed = guidance.simulSpeed / 3.6
        val changeDirectly: Boolean

        // 현재 위치와 등록된 매칭 결과 간 오차가 속도보다 크면 직접 변경한다.
        val curDriveDist = guidance.driveProgress!!.electDistFromS
        val posDriveDist = position.electDistFromS
        
        val driveDiff = posDriveDist - curDriveDist
        // A backward move, or one larger than speed, counts as a jump. With speed 20, +25 jumps
        // and +15 does not.
        if (driveDiff < 0 || driveDiff > speed) {
            changeDirectly = true
        }
        else {
            changeDirectly = false
        }

        // 이전 위치 정보를 보관한다.
        val oldPos = guidance.driveProgress

        val route = guidance.route
        if (route != null) {
            // 현재 링크, 가이드 정보를 갱신한다.
            guidance.curLink = route.links!![position.electRouteDist]
            // 시뮬레이션용 matching 값을 설정한다.
            guidance.guidanceDataSource = guidance.simulMatching
            guidance.curGuidePoint = guidance.route!!.guides!![position.electSectionIndex]
            // 현재 위치 정보를 갱신한다.
            guidance.driveProgress = position

            // 현재 가이드 위치정보를 목적지까지 남은 가이드 위치로 설정한다.
            guidance.goalPoint = guidance.curGuidePoint

            // KNRGCode_Direction_12 지점은 건너뛰고 다음 가이드를 목표 지점으로 삼는다.
            var goalIndex: Int = guidance.route!!.indexOfGuide(guidance.goalPoint)

            // The loop stops once guideAt yields null, so skipping past the last guide leaves
            // goalPoint null.
            while (guidance.goalPoint != null && (guidance.goalPoint!!.guideCode == KNRGCode.KNRGCode_Direction_12.value)) {
                goalIndex += 1
                guidance.goalPoint = guidance.route!!.guideAt(goalIndex)
            }

            // 이전 위치가 현재 위치보다 앞서 있으면(뒤로 이동한 경우) 음성 안내를 다시 생성한다.
            if (oldPos!!.electRouteDist > guidance.driveProgress!!.electRouteDist) {
                // 이전과 구간 변화가 있으면 다시 생성한다.
                guidance.buildVoiceGuides()
            }
            else if (oldPos.electRouteDist == guidance.driveProgress!!.electRouteDist) {
                // On the same link, a smaller distance from the link start also counts as moving
                // back.
                if (oldPos.electDistFromS > guidance.driveProgress!!.electDistFromS) {
                    guidance.buildVoiceGuides()
                }
            }

            if (changeDirectly) {
                // 위치를 직접 이동한 경우 통과지점 상태 값을 초기화한다.
                guidance.routeGuide = null
            }

            // 경로안내 상태를 갱신한다.
            guidance.updateGuide(true)
            // 안전운전 상태를 업데이트한다.
            guidance.updateSafeties(true, { _ ->
                // CITS 타이머를 취소한다.
                val citsTask = guidance.citsTimerTask
                citsTask?.cancel()

                guidance.citsTimerTask = null
            })
            // 음성안내 상태를 업데이트한다.
            guidance.processVoiceQueue()
            // 위치 상태를 업데이트한다.
            guidance.updateLocationGuide(changeDirectly)

            if (guidance.simulationDelegate != null) {
                // Skips progress on a zero-length route to avoid dividing by zero.
                if (guidance.route!!.totalDist > 0) {
                    val progress =
                        (guidance.simulMatching!!.lastSegment!!.electDistFromS / guidance.route!!.totalDist).toFloat()

                    // Out-of-range values are dropped, not clamped.
                    if (0.0 <= progress && progress <= 1.0) {
                        // Callbacks are posted to the main looper, so they run after this step
                        // returns.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            notifyDelegateProgress(
                                guidance,
                                progress
                            )
                        }
                    }
                }

                if (changeDirectly) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post { notifyDelegateUpdate(guidance) }
                    // Voice is held for delayTime only after a jump, and only while a simulation
                    // delegate is set.
                    guidance.pendingVoiceGuideWithTime(delayTime)
                }
            }
        }
    }
}
