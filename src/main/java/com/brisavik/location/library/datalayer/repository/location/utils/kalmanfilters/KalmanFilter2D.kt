/*
 * Runs a linear Kalman filter on a dimenX-row state vector and its covariance. Callers seed it
 * with setState or initCovariance, then alternate predict (transition F, process noise Q) with
 * update (measurement z, noise R, model H). estimate projects the state forward without changing
 * it. Every intermediate matrix is a preallocated field that is reused on each call.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.kalmanfilters

class KalmanFilter2D(dimenX: Int, dimenZ1: Int, dimenZ2: Int) {
    // temporary data
    private val state_save = SimpleMatrix(dimenX, 1)
    /**
     * Buffers ending in 2 are sized by dimenZ1 and serve the two-row branch of update; those
     * ending in 4 are sized by dimenZ2 and serve the other branch. inverse2x2 throws unless
     * dimenZ1 is 2, and invert4x4 throws unless dimenZ2 is 4.
     */
    private val P_tmp = SimpleMatrix(dimenX, dimenX)
    private val y2 = SimpleMatrix(dimenZ1, 1)
    private val S2 = SimpleMatrix(dimenZ1, dimenZ1)
    private val S_inv2 = SimpleMatrix(dimenZ1, dimenZ1)
    private val tmp2 = SimpleMatrix(dimenZ1, dimenX)
    private val KH2 = SimpleMatrix(dimenX, dimenZ1)
    private val K2 = SimpleMatrix(dimenX, dimenZ1)
    private val y4 = SimpleMatrix(dimenZ2, 1)
    private val S4 = SimpleMatrix(dimenZ2, dimenZ2)
    private val S_inv4 = SimpleMatrix(dimenZ2, dimenZ2)
    private val tmp4 = SimpleMatrix(dimenZ2, dimenX)
    private val KH4 = SimpleMatrix(dimenX, dimenZ2)
    private val K4 = SimpleMatrix(dimenX, dimenZ2)

    // variables
    private val state: SimpleMatrix = SimpleMatrix(dimenX, 1)
    private val covariance: SimpleMatrix = SimpleMatrix(dimenX, dimenX)
    /**
     * Computes state = F * state and covariance = F * covariance * F^T + Q. Each product goes
     * through state_save or P_tmp first because mult cannot write into one of its own inputs.
     */
    fun predict(F: SimpleMatrix, Q: SimpleMatrix) {
        CommonOps_SimpleMatrix.mult(F, state, state_save)
        state.set(state_save)
        CommonOps_SimpleMatrix.mult(F, covariance, P_tmp)
        CommonOps_SimpleMatrix.multTransB(P_tmp, F, covariance)
        CommonOps_SimpleMatrix.addEquals(covariance, Q)
    }

    fun update(z: SimpleMatrix, R: SimpleMatrix, H: SimpleMatrix) {
        // 2*2, 4*4 행렬구분
        // y : 실제 관측된 Measurement와 예측된 Measurement의 차이
        // S : Predicted covariance
        // K : 보정된 Kalman Gain

        // 2 x 2
        if (z.numRows == 2) {
            // y2 first receives H * state and is then overwritten in place with z - y2.
            CommonOps_SimpleMatrix.mult(H, state, y2)
            CommonOps_SimpleMatrix.subtract(z, y2, y2)
            // S2 = H P H^T + R, then KH2 = H^T S^-1 and K2 = P * KH2, which gives the gain P H^T
            // S^-1.
            CommonOps_SimpleMatrix.mult(H, covariance, tmp2)
            CommonOps_SimpleMatrix.multTransB(tmp2, H, S2)
            CommonOps_SimpleMatrix.addEquals(S2, R)
            CommonOps_SimpleMatrix.inverse2x2(S2, S_inv2)
            CommonOps_SimpleMatrix.multTransA(H, S_inv2, KH2)
            CommonOps_SimpleMatrix.mult(covariance, KH2, K2)
            // state_save and P_tmp are reused as scratch for K y and K H P, which then update
            // state and covariance in place.
            CommonOps_SimpleMatrix.mult(K2, y2, state_save)
            CommonOps_SimpleMatrix.addEquals(state, state_save)
            CommonOps_SimpleMatrix.mult(H, covariance, tmp2)
            CommonOps_SimpleMatrix.mult(K2, tmp2, P_tmp)
            CommonOps_SimpleMatrix.subtractEquals(covariance, P_tmp)
        } else {
            // Any measurement with other than two rows lands here, and invert4x4 throws unless S4
            // is 4x4, so z must then have four rows.
            CommonOps_SimpleMatrix.mult(H, state, y4)
            CommonOps_SimpleMatrix.subtract(z, y4, y4)
            CommonOps_SimpleMatrix.mult(H, covariance, tmp4)
            CommonOps_SimpleMatrix.multTransB(tmp4, H, S4)
            CommonOps_SimpleMatrix.addEquals(S4, R)
            CommonOps_SimpleMatrix.invert4x4(S4, S_inv4)
            CommonOps_SimpleMatrix.multTransA(H, S_inv4, KH4)
            CommonOps_SimpleMatrix.mult(covariance, KH4, K4)
            CommonOps_SimpleMatrix.mult(K4, y4, state_save)
            CommonOps_SimpleMatrix.addEquals(state, state_save)
            CommonOps_SimpleMatrix.mult(H, covariance, tmp4)
            CommonOps_SimpleMatrix.mult(K4, tmp4, P_tmp)
            CommonOps_SimpleMatrix.subtractEquals(covariance, P_tmp)
        }
    }

    /**
     * Returns F * state in a newly allocated matrix and leaves the filter untouched; F must have
     * dimenX columns.
     */
    fun estimate(F: SimpleMatrix): SimpleMatrix {
        val est_state = SimpleMatrix(F.numRows, 1)
        CommonOps_SimpleMatrix.mult(F, state, est_state)
        return est_state
    }

    fun setState(x: SimpleMatrix) {
        state.set(x)
    }

    fun initCovariance(P: SimpleMatrix) {
        covariance.set(P)
    }

    /**
     * Replaces both state and covariance at once, combining setState and initCovariance.
     */
    fun setState(x: SimpleMatrix, P: SimpleMatrix) {
        state.set(x)
        covariance.set(P)
    }
}
