/*
 * Provides the matrix operations for the Kalman filter: element-wise add and subtract, products
 * with optional transposes, and closed-form 2x2 and 4x4 inverses. Each method checks dimensions
 * first and throws IllegalArgumentException on a mismatch. Results go into a caller-supplied
 * output matrix, or into the first argument for the Equals variants, so callers can preallocate
 * buffers and reuse them across calls.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.kalmanfilters

class CommonOps_SimpleMatrix {
    companion object {
        /**
         * Adds b into a element by element, overwriting a and only reading b; passing the same
         * matrix twice doubles it.
         */
        fun addEquals(a: SimpleMatrix, b: SimpleMatrix) {
            if (a.numRows != b.numRows || a.numCols != b.numCols) throw IllegalArgumentException(
                "cannot calculate addEquals. check dimension" + "input1: " + a.numRows + " x " + a.numCols + "input2: " + b.numRows + " x " + b.numCols
            )
            val rows = a.numRows
            val cols = a.numCols
            for (i in 0 until rows) {
                for (j in 0 until cols) {
                    a[i, j] += b[i, j]
                }
            }
        }

        /**
         * Writes the inverse of the 2x2 matrix a into c as the adjugate divided by the
         * determinant. For example, [[2,1],[1,1]] has det 1 and gives [[1,-1],[-1,2]]. All four
         * entries of a are read into locals before c is written, so a and c may be the same
         * matrix.
         */
        fun inverse2x2(a: SimpleMatrix, c: SimpleMatrix) {
            if (a.numRows != 2 || c.numRows != 2 || a.numCols != 2 || c.numCols != 2) throw IllegalArgumentException(
                "cannot calculate 2x2 inversion. check dimension" + "input1: " + a.numRows + " x " + a.numCols + "output: " + c.numRows + " x " + c.numCols
            )
            val a00 = a[0, 0]
            val a01 = a[0, 1]
            val a10 = a[1, 0]
            val a11 = a[1, 1]
            var det = a00 * a11 - a01 * a10
            // A determinant whose magnitude is below 1e-6, of either sign, is replaced by
            // +0.000001, so a singular input gives large finite entries instead of a division by
            // zero.
            det = if (Math.abs(det) < 0.000001) 0.000001 else det
            c[0, 0] = a11 / det
            c[0, 1] = -a01 / det
            c[1, 0] = -a10 / det
            c[1, 1] = a00 / det
        }

        // 4x4 행렬에 대한 Inverse를 수행한다.
        fun invert4x4(a: SimpleMatrix, c: SimpleMatrix) {
            if (a.numRows != 4 || c.numRows != 4 || a.numCols != 4 || c.numCols != 4) throw IllegalArgumentException(
                "cannot calculate 4x4 inversion. check dimension" + "input1: " + a.numRows + " x " + a.numCols + "output: " + c.numRows + " x " + c.numCols
            )
            // Uses cofactor expansion. src holds a transposed, cof caches twelve pairwise products
            // of two rows of src, and inv collects the signed cofactors, which become the inverse
            // after scaling by 1/det.
            val cof = DoubleArray(12)
            val src = DoubleArray(16)
            val inv = DoubleArray(16)

            // Fills src so that src[i + 4*j] = a.data[4*i + j], which is the flat 16-element data
            // transposed; c.data is written back in the same flat order at the end.
            for (i in 0..3) {
                src[i + 0] = a.data[i * 4 + 0]
                src[i + 4] = a.data[i * 4 + 1]
                src[i + 8] = a.data[i * 4 + 2]
                src[i + 12] = a.data[i * 4 + 3]
            }
            // First pass: products of entries from src[8..15] feed the cofactors inv[0..7].
            cof[0] = src[10] * src[15]
            cof[1] = src[11] * src[14]
            cof[2] = src[9] * src[15]
            cof[3] = src[11] * src[13]
            cof[4] = src[9] * src[14]
            cof[5] = src[10] * src[13]
            cof[6] = src[8] * src[15]
            cof[7] = src[11] * src[12]
            cof[8] = src[8] * src[14]
            cof[9] = src[10] * src[12]
            cof[10] = src[8] * src[13]
            cof[11] = src[9] * src[12]

            inv[0] =
                (cof[0] * src[5] + cof[3] * src[6] + cof[4] * src[7]) - (cof[1] * src[5] + cof[2] * src[6] + cof[5] * src[7])
            inv[1] =
                (cof[1] * src[4] + cof[6] * src[6] + cof[9] * src[7]) - (cof[0] * src[4] + cof[7] * src[6] + cof[8] * src[7])
            inv[2] =
                (cof[2] * src[4] + cof[7] * src[5] + cof[10] * src[7]) - (cof[3] * src[4] + cof[6] * src[5] + cof[11] * src[7])
            inv[3] =
                (cof[5] * src[4] + cof[8] * src[5] + cof[11] * src[6]) - (cof[4] * src[4] + cof[9] * src[5] + cof[10] * src[6])

            inv[4] =
                (cof[1] * src[1] + cof[2] * src[2] + cof[5] * src[3]) - (cof[0] * src[1] + cof[3] * src[2] + cof[4] * src[3])
            inv[5] =
                (cof[0] * src[0] + cof[7] * src[2] + cof[8] * src[3]) - (cof[1] * src[0] + cof[6] * src[2] + cof[9] * src[3])
            inv[6] =
                (cof[3] * src[0] + cof[6] * src[1] + cof[11] * src[3]) - (cof[2] * src[0] + cof[7] * src[1] + cof[10] * src[3])
            inv[7] =
                (cof[4] * src[0] + cof[9] * src[1] + cof[10] * src[2]) - (cof[5] * src[0] + cof[8] * src[1] + cof[11] * src[2])

            // Second pass: cof is reused with products from src[0..7] to build inv[8..15].
            cof[0] = src[2] * src[7]
            cof[1] = src[3] * src[6]
            cof[2] = src[1] * src[7]
            cof[3] = src[3] * src[5]
            cof[4] = src[1] * src[6]
            cof[5] = src[2] * src[5]
            cof[6] = src[0] * src[7]
            cof[7] = src[3] * src[4]
            cof[8] = src[0] * src[6]
            cof[9] = src[2] * src[4]
            cof[10] = src[0] * src[5]
            cof[11] = src[1] * src[4]

            inv[8] =
                (cof[0] * src[13] + cof[3] * src[14] + cof[4] * src[15]) - (cof[1] * src[13] + cof[2] * src[14] + cof[5] * src[15])
            inv[9] =
                (cof[1] * src[12] + cof[6] * src[14] + cof[9] * src[15]) - (cof[0] * src[12] + cof[7] * src[14] + cof[8] * src[15])
            inv[10] =
                (cof[2] * src[12] + cof[7] * src[13] + cof[10] * src[15]) - (cof[3] * src[12] + cof[6] * src[13] + cof[11] * src[15])
            inv[11] =
                (cof[5] * src[12] + cof[8] * src[13] + cof[11] * src[14]) - (cof[4] * src[12] + cof[9] * src[13] + cof[10] * src[14])
            inv[12] =
                (cof[2] * src[10] + cof[5] * src[11] + cof[1] * src[9]) - (cof[4] * src[11] + cof[0] * src[9] + cof[3] * src[10])
            inv[13] =
                (cof[8] * src[11] + cof[0] * src[8] + cof[7] * src[10]) - (cof[6] * src[10] + cof[9] * src[11] + cof[1] * src[8])
            inv[14] =
                (cof[6] * src[9] + cof[11] * src[11] + cof[3] * src[8]) - (cof[10] * src[11] + cof[2] * src[8] + cof[7] * src[9])
            inv[15] =
                (cof[10] * src[10] + cof[4] * src[8] + cof[9] * src[9]) - (cof[8] * src[9] + cof[11] * src[10] + cof[5] * src[8])

            // The determinant is the dot product of the first four src entries with their
            // cofactors inv[0..3].
            var det = src[0] * inv[0] + src[1] * inv[1] + src[2] * inv[2] + src[3] * inv[3]

            // Same clamp as inverse2x2: a magnitude below 1e-6 becomes +0.000001 before the
            // reciprocal is taken.
            det = if (Math.abs(det) < 0.000001) 0.000001 else det

            det = 1.0 / det

            // c is written only after all of a has been copied into src, so a and c may be the
            // same matrix.
            for (i in 0 until 16) {
                c.data[i] = inv[i] * det
            }
        }

        /**
         * Computes c = a * b with a triple loop: a is rows x n, b is n x cols, and c must be rows
         * x cols. c is written while a and b are still being read, so c must be a separate object,
         * which is why callers multiply into a buffer such as state_save.
         */
        fun mult(a: SimpleMatrix, b: SimpleMatrix, c: SimpleMatrix) {
            if (a.numCols != b.numRows) throw IllegalArgumentException(
                "cannot calculate multiplication. check dimension" + "input1: " + a.numRows + " x " + a.numCols + "input2: " + b.numRows + " x " + b.numCols
            )
            if (a.numRows != c.numRows || b.numCols != c.numCols) throw IllegalArgumentException(
                "cannot calculate multiplication. check dimension" + "input1: " + a.numRows + " x " + a.numCols + "input2: " + b.numRows + " x " + b.numCols + "output: " + c.numRows + " x " + c.numCols
            )
            val rows = a.numRows
            val cols = b.numCols

            for (i in 0 until rows) {
                for (j in 0 until cols) {
                    var sum = 0.0
                    for (k in 0 until a.numCols) {
                        val aik = a[i, k]
                        sum += aik * b[k, j]
                    }
                    c[i, j] = sum
                }
            }
        }

        /**
         * Computes c = transpose(a) * b by building a fresh numCols x numRows transpose, so each
         * call allocates a new matrix.
         */
        fun multTransA(a: SimpleMatrix, b: SimpleMatrix, c: SimpleMatrix) {
            var ta = SimpleMatrix(a.numCols, a.numRows)
            transPose(a, ta)
            mult(ta, b, c)
        }

        /**
         * Computes c = a * transpose(b) in the same way, with a freshly allocated transpose of b.
         */
        fun multTransB(a: SimpleMatrix, b: SimpleMatrix, c: SimpleMatrix) {
            var tb = SimpleMatrix(b.numCols, b.numRows)
            transPose(b, tb)
            mult(a, tb, c)
        }

        /**
         * Computes c = a - b element by element. Each entry of c depends only on the same position
         * in a and b, so c may be a or b, as in update's subtract(z, y2, y2).
         */
        fun subtract(a: SimpleMatrix, b: SimpleMatrix, c: SimpleMatrix) {
            if (a.numRows != b.numRows || a.numRows != c.numRows || a.numCols != b.numCols || a.numCols != c.numCols) throw IllegalArgumentException(
                "cannot calculate subtraction. check dimension" + "input1: " + a.numRows + " x " + a.numCols + "input2: " + b.numRows + " x " + b.numCols + "output: " + c.numRows + " x " + c.numCols
            )
            val rows = a.numRows
            val cols = b.numCols
            for (i in 0 until rows) {
                for (j in 0 until cols) {
                    c[i, j] = a[i, j] - b[i, j]
                }
            }
        }

        /**
         * Subtracts b from a in place, mirroring addEquals; only a is overwritten.
         */
        fun subtractEquals(a: SimpleMatrix, b: SimpleMatrix) {
            if (a.numRows != b.numRows || a.numCols != b.numCols) throw IllegalArgumentException(
                "cannot calculate subtractEquals. check dimension" + "input1: " + a.numRows + " x " + a.numCols + "input2: " + b.numRows + " x " + b.numCols
            )
            val rows = a.numRows
            val cols = a.numCols
            for (i in 0 until rows) {
                for (j in 0 until cols) {
                    a[i, j] -= b[i, j]
                }
            }
        }

        /**
         * Requires c to be a.numCols x a.numRows; for example, a 3x2 a needs a 2x3 c.
         */
        fun transPose(a: SimpleMatrix, c: SimpleMatrix) {
            if (a.numRows != c.numCols || a.numCols != c.numRows) throw IllegalArgumentException(
                "cannot calculate subtraction. check dimension" + "input1: " + a.numRows + " x " + a.numCols + "output: " + c.numRows + " x " + c.numCols
            )
            val rows = a.numRows
            val cols = a.numCols
            for (i in 0 until rows) {
                for (j in 0 until cols) {
                    c[j, i] = a[i, j]
                }
            }
        }
    }
}
